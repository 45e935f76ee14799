package com.Garvalix.Maher.Al.Mueaqly;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * An interstitial shown before an action (a launch). With RUN_ON_CLOSED the action waits until
 * the ad closes or fails. While the ad is on screen, the static state below follows the audio
 * that was paused for it, so that it can be resumed on close.
 */
public abstract class InterstitialHelperBase {
    private static final String ACTION_STATE_CHANGED = "com.Garvalix.Maher.Al.Mueaqly.broadcast.STATE_CHANGED";
    private static final String EXTRA_STATE = "com.Garvalix.Maher.Al.Mueaqly.extra.STATE";
    private static final String EXTRA_AUDIO_ITEM = "com.Garvalix.Maher.Al.Mueaqly.extra.AUDIO_ITEM";

    /**
     * The activity the ad is shown over; the playback receiver is registered with it.
     */
    static Context adContext;
    /**
     * Set when showing the ad asked AudioService to pause; cleared once the pause has landed.
     */
    static boolean audioPauseRequested;
    /**
     * startService reached AudioService when the ad was shown.
     */
    static boolean audioServiceRunning;
    /**
     * The track that was paused for the ad, resumed when the ad closes.
     */
    static AudioItem pausedAudioItem;
    private static BroadcastReceiver playbackReceiver;

    private Runnable pendingAction;

    protected abstract InterstitialRunMode getRunMode();

    /**
     * Starts loading an ad; false when no load was started.
     */
    protected abstract boolean loadAd(Activity activity);

    protected abstract boolean isReady();

    /**
     * Shows the loaded ad over activity; false when there is none to show.
     */
    protected abstract boolean showAd(Activity activity);

    /**
     * Drops the action waiting for the ad and, when the ad is shown over activity, stops
     * following the playback for it.
     */
    protected void release(Activity activity) {
        pendingAction = null;
        if (adContext == activity) {
            unregisterPlaybackReceiver(activity);
            adContext = null;
        }
    }

    /**
     * Shows the ad before action when one is ready; the action then runs when the ad closes.
     * False when no ad is shown: the caller runs the action itself.
     */
    final boolean showBefore(Activity activity, Runnable action) {
        if (getRunMode() != InterstitialRunMode.RUN_ON_CLOSED || !isReady()) {
            return false;
        }
        pendingAction = action;
        if (showAd(activity)) {
            return true;
        }
        pendingAction = null;
        return false;
    }

    /**
     * Forgets an action that still waits for the ad.
     */
    final void cancelPendingAction() {
        pendingAction = null;
    }

    final void onInterstitialFailed() {
        runPendingAction();
    }

    final void onInterstitialClosed() {
        runPendingAction();
    }

    private void runPendingAction() {
        Runnable action = pendingAction;
        pendingAction = null;
        if (action != null) {
            action.run();
        }
    }

    /**
     * Follows AudioService's state while the ad is on screen: when the pause that showing the ad
     * asked for lands, the paused track is kept in pausedAudioItem.
     */
    static void registerPlaybackReceiver(Context context) {
        if (playbackReceiver != null) {
            return;
        }
        playbackReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (audioPauseRequested && PlayerState.Paused.name().equals(intent.getStringExtra(EXTRA_STATE))) {
                    pausedAudioItem = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
                    audioPauseRequested = false;
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_STATE_CHANGED);
        // AudioService adds the default category to its broadcasts.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        context.registerReceiver(playbackReceiver, filter);
    }

    static void unregisterPlaybackReceiver(Context context) {
        if (playbackReceiver != null) {
            context.unregisterReceiver(playbackReceiver);
            playbackReceiver = null;
        }
    }
}
