/*
 * Runnable for a failed track-info lookup on Audio86877: it removes loading dialog 3 and shows a
 * long toast with the error message.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.Toast;

final class TrackInfoErrorTask3 implements Runnable {
    final Audio86877 audio;
    TrackInfoErrorTask3(final Audio86877 audio) { this.audio = audio; }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
