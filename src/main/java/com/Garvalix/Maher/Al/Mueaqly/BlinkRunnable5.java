/*
 * Makes the owner's current-time view blink: each run shows it when finishedLoading is true and
 * hides it when false, then flips the flag.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.view.View;

final class BlinkRunnable5 implements Runnable {
    final Audio86879 owner;

    BlinkRunnable5(final Audio86879 audio) {
        owner = audio;
    }

    @Override
    public final void run() {
        if (owner.currentTimeView != null) {
            if (owner.finishedLoading) {
                owner.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                owner.currentTimeView.setVisibility(View.INVISIBLE);
            }

            // The flag flips only after the view is set, so the next run does the opposite. With
            // no view, the flag stays as it is.
            owner.finishedLoading = !owner.finishedLoading;
        }
    }
}
