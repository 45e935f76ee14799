/*
 * On cancelling the loading dialog, cancels any pending track-info task for Audio86878 and clears
 * the task and item references.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class StreamCancelLoadListener implements DialogInterface.OnCancelListener {
    final Audio86878 audio;
    StreamCancelLoadListener(final Audio86878 audio) { this.audio = audio; }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // Does nothing without a pending task; the references are nulled so the late callbacks
        // find no pending item.
        if (this.audio.trackInfoTask != null) {
            this.audio.trackInfoTask.cancel(true);
            this.audio.trackInfoTask = null;
            this.audio.pendingTrackItem = null;
            this.audio.removeDialog(3);
        }
    }
}
