/*
 * Each run toggles the blink view of Audio86877 between shown and hidden, giving a blink when the
 * runnable is posted repeatedly.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.view.View;

final class BlinkTask2 implements Runnable {
    final Audio86877 audio;
    BlinkTask2(final Audio86877 audio) { this.audio = audio; }

    @Override
    public final void run() {
        if (audio.blinkView != null) {
            if (audio.blinkVisible) {
                audio.blinkView.setVisibility(View.VISIBLE);
            } else {
                audio.blinkView.setVisibility(View.INVISIBLE);
            }
            
            // The flag flips after it is read, so the next run takes the opposite branch.
            audio.blinkVisible = !audio.blinkVisible;
        }
    }
}
