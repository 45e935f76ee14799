/*
 * Scrolls the given ScrollView to x 0 and the y held in AudioActivity.trackInfoScrollY; the offset
 * is read when run, not when built.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {
    final AudioActivity activity;
    final ScrollView view;

    ScrollToPositionRunnable2(AudioActivity audio, ScrollView scrollview) {
        activity = audio;
        view = scrollview;
    }

    @Override
    public final void run() {
        view.scrollTo(0, activity.trackInfoScrollY);
    }
}
