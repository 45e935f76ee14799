package com.Garvalix.Maher.Al.Mueaqly;

/**
 * Each run applies the current flag and then flips it, so repeated runs alternate between visible
 * and invisible.
 */
final class BlinkTaskStream implements Runnable {
    final Audio86878 audio;
    BlinkTaskStream(final Audio86878 audio) { this.audio = audio; }

    @Override
    public final void run() {
        if (this.audio.blinkView != null) {
            if (this.audio.blinkVisible) {
                this.audio.blinkView.setVisibility(android.view.View.VISIBLE);
            } else {
                this.audio.blinkView.setVisibility(android.view.View.INVISIBLE);
            }
            
            this.audio.blinkVisible = !this.audio.blinkVisible;
        }
    }
}
