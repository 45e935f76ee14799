package com.Garvalix.Maher.Al.Mueaqly;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A banner network of the fallback list. No such network can be reached here: it is never
 * enabled and never shows a banner, so callers always see false.
 */
public final class AdNetworkEight extends AdNetwork {
    @Override
    protected final int getFallbackViewId() {
        return 0;
    }

    @Override
    protected final boolean isEnabled() {
        return false;
    }

    @Override
    public final boolean showBanner(Activity activity, ViewGroup adLayout, AdRequestConfig adRequest) {
        return false;
    }

    @Override
    protected final boolean showFallbackBanner(Activity activity, View adLayout) {
        return false;
    }
}
