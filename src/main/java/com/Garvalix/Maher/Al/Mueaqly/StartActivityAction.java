package com.Garvalix.Maher.Al.Mueaqly;

import android.app.Activity;
import android.content.Intent;

/**
 * A launch that ActivityTracker runs: starts the intent from the activity.
 */
final class StartActivityAction implements Runnable {
    private final Activity activity;
    private final Intent intent;

    StartActivityAction(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void run() {
        activity.startActivity(intent);
    }
}
