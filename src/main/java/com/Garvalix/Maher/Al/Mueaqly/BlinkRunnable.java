/*
 * Toggles the activity's current-time view between visible (0) and invisible (4) on each run,
 * flipping pendingRefresh as the phase flag, and does nothing while that view is null.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class BlinkRunnable implements Runnable {
    final Audio86869 activity;

    BlinkRunnable(Audio86869 activity) {
        this.activity = activity;
    }

    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.pendingRefresh) {
                activity.currentTimeView.setVisibility(0);
            } else {
                activity.currentTimeView.setVisibility(4);
            }
            activity.pendingRefresh = !activity.pendingRefresh;
        }
    }
}
