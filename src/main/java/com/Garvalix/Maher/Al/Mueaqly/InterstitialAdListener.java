/*
 * Handles AdMob events for one InterstitialAdHelper. A failed load or a close clears the helper's
 * ad and reports to the base class, and a close also resumes audio that showAd paused for the ad.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener extends AdListener {
    final InterstitialAdHelper owner;

    InterstitialAdListener(InterstitialAdHelper ad) {
        this.owner = ad;
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        new StringBuilder("onAdFailedToLoad ").append(errorCode);
        this.owner.checkPoolId();
        // The ad is cleared before failure is reported, so isReady is already false when the base
        // class reacts.
        this.owner.interstitialAd = null;
        this.owner.onInterstitialFailed();
    }

    @Override
    public final void onAdLoaded() {
        this.owner.checkPoolId();
    }

    @Override
    public final void onAdClosed() {
        this.owner.interstitialAd = null;
        Context context = InterstitialHelperBase.adContext;
        // Resume work runs only when showAd recorded a context and found the audio service
        // running.
        if (context != null && InterstitialHelperBase.audioServiceRunning) {
            InterstitialHelperBase.unregisterPlaybackReceiver(context);
            // A paused item is sent back to the service in a PLAY_IF_PAUSED intent and then
            // cleared; with no paused item, only the pause request flag is reset.
            if (InterstitialHelperBase.pausedAudioItem != null) {
                Intent intent = new Intent("com.Garvalix.Maher.Al.Mueaqly.audio.action.PLAY_IF_PAUSED", null, context, AudioService.class);
                intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.AUDIO_ITEM", InterstitialHelperBase.pausedAudioItem);
                context.startService(intent);
                InterstitialHelperBase.pausedAudioItem = null;
            } else {
                InterstitialHelperBase.audioPauseRequested = false;
            }
        }
        // The context is cleared on every close, whichever branch ran, before the owner is told
        // the ad closed.
        InterstitialHelperBase.adContext = null;
        this.owner.onInterstitialClosed();
    }
}
