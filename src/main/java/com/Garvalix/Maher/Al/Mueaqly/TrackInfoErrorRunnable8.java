/*
 * Removes dialog 3 on Audio86887 and shows the unable_to_get_track_info string as a long toast. As
 * a Runnable it can be posted to the UI thread from elsewhere.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.Toast;

final class TrackInfoErrorRunnable8 implements Runnable {
    final Audio86887 audio;

    TrackInfoErrorRunnable8(Audio86887 activity) {
        audio = activity;
    }

    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
