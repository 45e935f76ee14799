package com.Garvalix.Maher.Al.Mueaqly;

final class SecondaryVisibilityBlinker implements Runnable {
    final Audio86881 activity;
    
    SecondaryVisibilityBlinker(Audio86881 audio86881) {
        super();
        activity = audio86881;
    }
    
    // Toggles the time view's visibility on each run.
    @Override
    public final void run() {
        // Before the time view exists nothing happens, and the flag is not flipped either.
        if (activity.currentTimeView != null) {
            if (activity.loadingFlag) {
                // 0 is View.VISIBLE and 4 is View.INVISIBLE, which keeps the layout space while
                // the view is hidden.
                activity.currentTimeView.setVisibility(0);
            } else {
                activity.currentTimeView.setVisibility(4);
            }
            boolean wasShown = activity.loadingFlag;
            boolean toggled = wasShown ? false : true;
            activity.loadingFlag = toggled;
        }
    }
}
