package com.Garvalix.Maher.Al.Mueaqly;

/**
 * When the action an interstitial was shown for runs: RUN_ON_CLOSED holds it until the ad
 * closes.
 */
public enum InterstitialRunMode {
    RUN_ON_CLOSED
}
