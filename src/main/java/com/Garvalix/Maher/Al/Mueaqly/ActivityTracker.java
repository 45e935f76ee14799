package com.Garvalix.Maher.Al.Mueaqly;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The ads' side of the screens' lifecycle and of ActivityLauncher's launches. A screen's banner
 * goes in its content layout through PlaybackFallbackManager, which also hears start, resume,
 * pause, stop, restart and destroy. One interstitial is shared by all screens: it is loaded when a
 * screen is created and shown before the next launch, which runs when the ad closes
 * (RUN_ON_CLOSED), or at once when no ad is ready.
 */
final class ActivityTracker {
    private static final PlaybackFallbackManager fallbackManager = new PlaybackFallbackManager();
    private static InterstitialAdHelper interstitial;

    private ActivityTracker() {
    }

    /**
     * A launch that still waits for an interstitial to close is dropped.
     */
    static void resetState() {
        if (interstitial != null) {
            interstitial.cancelPendingAction();
        }
    }

    static void runAction(Activity activity, Runnable action) {
        if (interstitial == null || !interstitial.showBefore(activity, action)) {
            action.run();
        }
    }

    /**
     * contentLayout holds the banner; it may be null, then no banner is shown.
     */
    static void onCreate(Activity activity, LinearLayout contentLayout) {
        fallbackManager.resetFallbackIndex();
        fallbackManager.showNextFallbackNetwork(activity, contentLayout);
        if (interstitial == null) {
            interstitial = new InterstitialAdHelper(activity.getString(R.string.interstitial_ad_unit_id));
        }
        if (!interstitial.isReady()) {
            interstitial.loadAd(activity);
        }
    }

    static void onStart(Activity activity) {
        PlaybackFallbackManager.onActivityStart(activity);
    }

    static void onResume(Activity activity) {
        PlaybackFallbackManager.onActivityResume(activity);
    }

    static void onPause(Activity activity) {
        PlaybackFallbackManager.onActivityPause(activity);
    }

    static void onStop(Activity activity) {
        PlaybackFallbackManager.probeNetworks();
    }

    static void onRestart() {
        PlaybackFallbackManager.probeNetworksAgain();
    }

    /**
     * When the interstitial is on screen over activity, it is released with it.
     */
    static void onDestroy(Activity activity) {
        PlaybackFallbackManager.clearNetworks();
        if (interstitial != null && InterstitialHelperBase.adContext == activity) {
            interstitial.release(activity);
            interstitial = null;
        }
    }

    /**
     * Leaving a screen drops a launch that still waits for an interstitial.
     */
    static void onBackPressed(Activity activity) {
        resetState();
    }
}
