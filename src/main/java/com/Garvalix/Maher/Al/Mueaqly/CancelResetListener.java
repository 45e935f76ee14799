/*
 * On cancelling the track-info dialog, clears showingTrackInfo on Audio86877 so it is not reported
 * as shown.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class CancelResetListener implements DialogInterface.OnCancelListener {
    final Audio86877 audio;
    CancelResetListener(final Audio86877 audio) { this.audio = audio; }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
