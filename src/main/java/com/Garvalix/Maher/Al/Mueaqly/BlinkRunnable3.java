/*
 * Each run flips Audio86875's currentTimeView between VISIBLE (0) and INVISIBLE (4), using
 * loadingTrack as the phase flag, so repeated runs make the time blink; a null view leaves
 * everything unchanged.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class BlinkRunnable3 implements Runnable {
    final Audio86875 activity;

    BlinkRunnable3(Audio86875 audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.loadingTrack) {
                activity.currentTimeView.setVisibility(0);
            } else {
                activity.currentTimeView.setVisibility(4);
            }
            activity.loadingTrack = !activity.loadingTrack;
        }
    }
}
