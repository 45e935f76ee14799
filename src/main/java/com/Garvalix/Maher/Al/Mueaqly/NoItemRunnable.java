/*
 * Closes dialog id 3 on the activity, then shows a long toast saying the track info couldn't be
 * fetched.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.Toast;

final class NoItemRunnable implements Runnable {
    final Audio86871 activity;

    NoItemRunnable(Audio86871 audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}
