package com.Garvalix.Maher.Al.Mueaqly;

import android.app.Activity;
import android.view.View;

/**
 * Chooses the banner network to try next when one fails (PlaybackFallbackManager).
 */
interface FallbackListener {
    /**
     * The next search starts again from the first fallback network.
     */
    void resetFallbackIndex();

    /**
     * Shows the banner of the next fallback network in adLayout, if there is one.
     */
    void showNextFallbackNetwork(Activity activity, View adLayout);
}
