package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched; 1 is
 * Toast.LENGTH_LONG.
 */
final class TrackInfoErrorRunnable7 implements Runnable {
    final Audio86869 activity;

    TrackInfoErrorRunnable7(Audio86869 activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}
