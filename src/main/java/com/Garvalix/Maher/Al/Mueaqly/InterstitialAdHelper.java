/*
 * Loads and shows an AdMob interstitial for one ad unit, driven by the base class's interstitial
 * flow in closed-run mode. loadAd builds a fresh InterstitialAd and request and attaches an
 * InterstitialAdListener, which reports a failed load or a close back here. showAd shows the ad
 * only once it is loaded. Before showing, it asks the audio service to pause and records static
 * base-class state: adContext, audioPauseRequested and audioServiceRunning. The listener reads
 * that state when the ad closes to resume audio.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class InterstitialAdHelper extends InterstitialHelperBase {
    private String adUnitId;
    /**
     * Package-visible so the listener can set it to null when a load fails or the ad closes; null
     * means no ad is pending.
     */
    InterstitialAd interstitialAd;

    public InterstitialAdHelper(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Adds each id in list order. A null builder or an empty list returns the builder unchanged,
     * and a null list throws NullPointerException.
     */
    private static com.google.android.gms.ads.AdRequest.Builder addTestDevices(com.google.android.gms.ads.AdRequest.Builder builder, List<String> testDevices) {
        if (builder != null && !testDevices.isEmpty()) {
            for (int i = 0; i < testDevices.size(); i++) {
                builder.addTestDevice(testDevices.get(i));
            }
        }
        return builder;
    }

    /**
     * Every request registers the emulator and the fixed list of device ids as test devices before
     * it is built.
     */
    private static AdRequest buildAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        List<String> testDevices = Arrays.asList("C3A07D917FB812C0D983BB0E8D5D9AF5", "54ECB63777CA3A9837821C6F65597541", "39AC1E0681DF6192A1296E1C7D59C841", "EE6ADD045A3DB3B101625D6445959A80", "62D023E4E59CB4BA182D1FE9D285D0E5", "227AC149C3E11155016989EEA03C7765", "40D0E80D3564CD8BAB1502DD480FCC84", "E478379C828DDE4B9ED70FA2DF3EA108", "C51A0605F37ACDBBE2B50644DF698F1B");
        builder = addTestDevices(builder, testDevices);
        boolean addDebugTestDevices = !"".isEmpty();
        if (addDebugTestDevices) {
            testDevices = new ArrayList<>();
            if (!"".isEmpty()) {
                testDevices = Arrays.asList("".split("\\s*,\\s*"));
            }
            builder = addTestDevices(builder, testDevices);
        }
        return builder.build();
    }

    @Override
    protected final InterstitialRunMode getRunMode() {
        return InterstitialRunMode.RUN_ON_CLOSED;
    }

    @Override
    protected final boolean loadAd(Activity activity) {
        boolean started = false;
        if (activity != null) {
            new StringBuilder("initializeInterstitial - AdMob unitID").append(this.adUnitId);
            // Each call builds a new InterstitialAd on the application context, which replaces any
            // ad this helper held before.
            this.interstitialAd = new InterstitialAd(activity.getApplicationContext());
            this.interstitialAd.setAdUnitId(this.adUnitId);
            if (this.interstitialAd != null) {
                if (!this.interstitialAd.isLoaded()) {
                    AdRequest build = buildAdRequest();
                    this.interstitialAd.setAdListener(new InterstitialAdListener(this));
                    this.interstitialAd.loadAd(build);
                }
                // True means a load was requested, not that an ad is ready; the result arrives
                // later through the listener, and isReady reports it.
                started = true;
            }
        }
        return started;
    }

    @Override
    protected final boolean isReady() {
        // The listener sets the ad to null on a failed load and on close, so this returns false
        // again after either event.
        return this.interstitialAd != null && this.interstitialAd.isLoaded();
    }

    @Override
    protected final boolean showAd(Activity activity) {
        new StringBuilder("showInterstitial - AdMob unitID").append(this.adUnitId);
        // Returns false before touching any audio state when no ad is loaded.
        if (this.interstitialAd == null || !this.interstitialAd.isLoaded()) {
            return false;
        }
        checkPoolId();
        // adContext and the two flags are static fields shared with InterstitialAdListener, so
        // they hold the bookkeeping for only one interstitial at a time.
        adContext = activity;
        InterstitialHelperBase.registerPlaybackReceiver(activity);
        audioPauseRequested = true;
        // startService returns the service's ComponentName, or null when no such service is found;
        // a non-null result is recorded as the audio service running, and the pause intent goes to
        // it.
        audioServiceRunning = activity.startService(new Intent("com.Garvalix.Maher.Al.Mueaqly.audio.action.PAUSE_IF_PLAYING", null, activity, AudioService.class)) != null;
        new StringBuilder("Audio service exists: ").append(audioServiceRunning);
        if (audioServiceRunning) {
            this.interstitialAd.show();
        } else {
            adContext = null;
            audioPauseRequested = false;
            InterstitialHelperBase.unregisterPlaybackReceiver(activity);
            this.interstitialAd.show();
        }
        return true;
    }

    final void checkPoolId() {
        "${andromo.ads.interstitial.andromo.admob.pool.id}".equals(this.adUnitId);
    }

    @Override
    protected final void release(Activity activity) {
        // The base class cleans up first, then the ad reference is dropped, so isReady returns
        // false afterwards.
        super.release(activity);
        if (this.interstitialAd != null) {
            this.interstitialAd = null;
        }
    }
}
