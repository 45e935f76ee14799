/*
 * Stand-in for Google Mobile Ads' InterstitialAd. There is no ad service here: every load
 * fails with ERROR_CODE_NO_FILL, so no interstitial is ever loaded or shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return false;
    }

    public void loadAd(AdRequest request) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
        }
    }

    public void show() {
    }
}
