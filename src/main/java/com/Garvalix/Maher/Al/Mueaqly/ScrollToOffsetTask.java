/*
 * Scrolls the captured ScrollView to Audio86866's scrollPosition at run time, keeping the
 * horizontal offset at zero.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.ScrollView;

final class ScrollToOffsetTask implements Runnable {
    final /* synthetic */ Audio86866 activity;
    final /* synthetic */ ScrollView scrollView;

    ScrollToOffsetTask(Audio86866 audioActivity, ScrollView scrollView) {
        this.activity = audioActivity;
        this.scrollView = scrollView;
    }

    public final void run() {
        this.scrollView.scrollTo(0, this.activity.scrollPosition);
    }
}
