/*
 * Scrolls the given ScrollView to trackInfoScrollY at horizontal offset 0, which restores a stored
 * vertical position once it runs after layout.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.ScrollView;

final class ScrollToBottomRunnable3 implements Runnable {
    final Audio86887 audio;
    final ScrollView view;

    ScrollToBottomRunnable3(Audio86887 activity, ScrollView scrollView) {
        audio = activity;
        view = scrollView;
    }

    public final void run() {
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
