package com.Garvalix.Maher.Al.Mueaqly;

import android.view.View;

/**
 * Each run flips Audio86865's current-time label between visible and invisible, using
 * loadingEnabled as the phase flag, so calling it repeatedly makes the label blink.
 */
final class BlinkVisibilityTask implements Runnable {
    final Audio86865 activity;

    BlinkVisibilityTask(Audio86865 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.currentTimeView == null) return;

        if (activity.loadingEnabled) {
            activity.currentTimeView.setVisibility(View.VISIBLE);
        } else {
            activity.currentTimeView.setVisibility(View.INVISIBLE);
        }

        // The flag flips after the visibility is applied, so a true flag shows the label on this
        // run and hides it on the next.
        activity.loadingEnabled = !activity.loadingEnabled ? true : false;
    }
}
