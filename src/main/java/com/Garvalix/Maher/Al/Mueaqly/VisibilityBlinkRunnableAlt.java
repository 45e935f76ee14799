/*
 * Toggles the Audio86888 time view between visible and invisible on each run, using unusedFlag to
 * pick the next state. Nothing happens while the view is null, and the flag is left unchanged
 * then.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.view.View;

final class VisibilityBlinkRunnableAlt implements Runnable {
    final Audio86888 audio;

    VisibilityBlinkRunnableAlt(Audio86888 activity) {
        audio = activity;
    }

    public final void run() {
        if (audio.currentTimeView != null) {
            if (audio.unusedFlag) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // The flag flips after every change: false hides the view now and makes the next run
            // show it.
            audio.unusedFlag = !audio.unusedFlag ? true : false;
        }
    }
}
