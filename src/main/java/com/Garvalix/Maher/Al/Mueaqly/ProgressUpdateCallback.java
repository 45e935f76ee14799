/*
 * Runnable that switches trackCurrentTime between visible and invisible on each call, using busy
 * to track the phase; it does not post itself again.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class ProgressUpdateCallback implements Runnable {
    final Audio86871 activity;
    
    ProgressUpdateCallback(Audio86871 audio86871) {
        super();
        activity = audio86871;
    }
    
    // Toggles the time view's visibility on each run.
    @Override
    public final void run() {
        if (activity.trackCurrentTime != null) {
            if (activity.busy) {
                activity.trackCurrentTime.setVisibility(0);
            } else {
                // 4 is View.INVISIBLE, so the layout does not shift between the two phases.
                activity.trackCurrentTime.setVisibility(4);
            }
            boolean wasShown = activity.busy;
            boolean toggled = wasShown ? false : true;
            // The flag changes only while the view exists; with a null view the phase stays put.
            activity.busy = toggled;
        }
    }
}
