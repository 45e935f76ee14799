package com.Garvalix.Maher.Al.Mueaqly;

import android.view.View;

/**
 * Each run flips Audio86866's current-time label between visible and invisible, with
 * loadingEnabled as the phase flag, so calling it repeatedly makes the label blink.
 */
final class BlinkVisibilityTaskAlt implements Runnable {
    final Audio86866 activity;

    BlinkVisibilityTaskAlt(Audio86866 activity) {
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

        // The flag flips after the visibility is applied, so a true flag shows the label now and
        // hides it on the next run.
        activity.loadingEnabled = !activity.loadingEnabled ? true : false;
    }
}
