/*
 * Reports a failed track-info lookup on Audio86865 by removing dialog 3 and showing a long toast
 * with the unable_to_get_track_info message.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
    final Audio86865 activity;

    TrackInfoErrorTask(Audio86865 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
        Toast toast = Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
        toast.show();
    }
}
