/*
 * Toggles the Audio86887 time view between visible and invisible on each run, with unusedFlag
 * recording which comes next, so repeated runs make it blink.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.view.View;

final class VisibilityBlinkRunnable implements Runnable {
    final Audio86887 audio;

    VisibilityBlinkRunnable(Audio86887 activity) {
        audio = activity;
    }

    public final void run() {
        if (audio.currentTimeView != null) {
            if (audio.unusedFlag) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                // 4 equals View.INVISIBLE, so the view keeps its layout space while hidden.
                audio.currentTimeView.setVisibility(4);
            }
            audio.unusedFlag = !audio.unusedFlag ? true : false;
        }
    }
}
