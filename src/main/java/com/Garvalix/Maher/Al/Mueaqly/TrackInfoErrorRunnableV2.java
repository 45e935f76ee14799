/*
 * Closes dialog 3 in Audio86875 and shows unable_to_get_track_info as a toast; duration 1 is
 * Toast.LENGTH_LONG.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.Toast;

final class TrackInfoErrorRunnableV2 implements Runnable {
    final Audio86875 activity;

    TrackInfoErrorRunnableV2(Audio86875 audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}
