/*
 * On cancelling the track-info dialog, clears showingTrackInfo on Audio86878 so it is not reported
 * as shown.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class StreamCancelResetListener implements DialogInterface.OnCancelListener {
    final Audio86878 audio;
    StreamCancelResetListener(final Audio86878 audio) { this.audio = audio; }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
