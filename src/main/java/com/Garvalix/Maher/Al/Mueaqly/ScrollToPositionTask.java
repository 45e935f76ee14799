/*
 * Scrolls the given view to the saved trackInfoScrollY offset, which is read when the task runs,
 * not when it is posted.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
    final Audio86865 activity;
    final ScrollView scrollView;

    ScrollToPositionTask(Audio86865 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
