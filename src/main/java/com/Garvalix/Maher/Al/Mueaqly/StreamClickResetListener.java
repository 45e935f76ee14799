/*
 * On any click in the track-info dialog, clears showingTrackInfo on Audio86878, whichever button
 * was pressed.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class StreamClickResetListener implements DialogInterface.OnClickListener {
    final Audio86878 audio;
    StreamClickResetListener(final Audio86878 audio) { this.audio = audio; }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        this.audio.showingTrackInfo = false;
    }
}
