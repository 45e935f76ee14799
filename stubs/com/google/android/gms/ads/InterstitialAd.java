/*
 * Stand-in for Google Mobile Ads' InterstitialAd. There is no ad service here: every load
 * fails with ERROR_CODE_NO_FILL, so no interstitial is ever loaded or shown, unless a test's own
 * call to setFillsForTest(true) lets loads fill. A filled ad reports itself opened when shown, and
 * closed when a test calls closeShownForTest, as a user's tap on its close button would.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    public static final int ERROR_CODE_NO_FILL = 3;

    private static boolean fills;
    private static InterstitialAd shown;

    private AdListener adListener;
    private boolean loaded;

    /** For tests only: whether loads fill from now on; off also withdraws a loaded ad. */
    public static void setFillsForTest(boolean fill) {
        fills = fill;
    }

    /** For tests only: closes the ad on screen, as the user would. */
    public static void closeShownForTest() {
        InterstitialAd ad = shown;
        shown = null;
        if (ad != null && ad.adListener != null) {
            ad.adListener.onAdClosed();
        }
    }

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return loaded && fills;
    }

    public void loadAd(AdRequest request) {
        loaded = fills;
        if (adListener != null) {
            if (loaded) {
                adListener.onAdLoaded();
            } else {
                adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        }
    }

    public void show() {
        if (isLoaded()) {
            loaded = false;
            shown = this;
            if (adListener != null) {
                adListener.onAdOpened();
            }
        }
    }
}
