package com.Garvalix.Maher.Al.Mueaqly;

import android.app.Activity;

/**
 * Runs the launches of ActivityLauncher. resetState forgets the launch run last.
 */
final class ActivityTracker {
    private static Runnable lastAction;

    static void resetState() {
        lastAction = null;
    }

    static void runAction(Activity activity, Runnable action) {
        lastAction = action;
        action.run();
    }
}
