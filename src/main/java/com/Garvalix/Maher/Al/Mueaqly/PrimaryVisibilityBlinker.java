/*
 * Runnable that flips the activity's currentTimeView between visible and invisible, using keepFlag
 * as the phase; it does not reschedule itself.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class PrimaryVisibilityBlinker implements Runnable {
    final Audio86880 activity;
    
    PrimaryVisibilityBlinker(Audio86880 audio86880) {
        super();
        activity = audio86880;
    }
    
    // Toggles the time view's visibility on each run.
    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.keepFlag) {
                // 0 is View.VISIBLE and 4 is View.INVISIBLE, which hides the view but keeps its
                // layout space.
                activity.currentTimeView.setVisibility(0);
            } else {
                activity.currentTimeView.setVisibility(4);
            }
            boolean wasShown = activity.keepFlag;
            boolean toggled = wasShown ? false : true;
            // A run that shows the view leaves the flag false, so the next run hides it. When the
            // view is null, the flag is left unchanged.
            activity.keepFlag = toggled;
        }
    }
}
