/*
 * Each run flips the current-time view between visible and invisible, using the activity's
 * loadingTrack flag as the toggle, so repeated runs make it blink.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.view.View;

final class BlinkRunnable4 implements Runnable {
    final Audio86876 activity;

    BlinkRunnable4(Audio86876 act) {
        this.activity = act;
    }

    public final void run() {
        if (this.activity.currentTimeView != null) {
            if (this.activity.loadingTrack) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // The view is set from the old flag before the flip, so a run that starts with true
            // shows the view and leaves the next run to hide it.
            this.activity.loadingTrack = !this.activity.loadingTrack;
        }
    }
}
