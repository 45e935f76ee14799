package com.Garvalix.Maher.Al.Mueaqly;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A banner ad network. PlaybackFallbackManager creates a network when it picks it as a fallback,
 * wires itself in as the network's listener and forwards the activity's lifecycle to it. By
 * default a network is never enabled and shows no banner.
 */
public abstract class AdNetwork {
    /**
     * Told when this network's banner fails, so the next fallback can be tried.
     */
    FallbackListener fallbackListener;
    /**
     * Set when the network was picked as a fallback rather than as the first choice.
     */
    boolean usedAsFallback;

    /**
     * The id of the view in the ad layout that holds this network's fallback banner.
     */
    protected int getFallbackViewId() {
        return 0;
    }

    protected boolean isEnabled() {
        return false;
    }

    /**
     * Shows a banner in adLayout; false when nothing is shown.
     */
    public boolean showBanner(Activity activity, ViewGroup adLayout, AdRequestConfig adRequest) {
        return false;
    }

    /**
     * Shows a fallback banner in adView (the view with getFallbackViewId); false when nothing is
     * shown.
     */
    protected boolean showFallbackBanner(Activity activity, View adView) {
        return false;
    }

    void onActivityStart(Activity activity) {
    }

    void onActivityResume(Activity activity) {
    }

    void onActivityPause(Activity activity) {
    }
}
