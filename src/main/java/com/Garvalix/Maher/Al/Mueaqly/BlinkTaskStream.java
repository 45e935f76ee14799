/*
 * Each run toggles the current-time view of Audio86878 between visible and invisible, using
 * resumeRequested as the blink phase. When the view is null, nothing changes and the flag is left
 * as it is.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class BlinkTaskStream implements Runnable {
    final Audio86878 audio;
    BlinkTaskStream(final Audio86878 audio) { this.audio = audio; }

    @Override
    public final void run() {
        if (this.audio.currentTimeView != null) {
            if (this.audio.resumeRequested) {
                this.audio.currentTimeView.setVisibility(android.view.View.VISIBLE);
            } else {
                this.audio.currentTimeView.setVisibility(android.view.View.INVISIBLE);
            }
            
            this.audio.resumeRequested = !this.audio.resumeRequested;
        }
    }
}
