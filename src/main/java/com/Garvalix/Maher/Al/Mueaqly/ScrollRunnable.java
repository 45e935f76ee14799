/*
 * Scrolls the given view to the activity's saved trackInfoScrollY. The field is read when the
 * runnable runs, not when it is built, so a later value wins.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
    final Audio86869 activity;
    final ScrollView scrollView;

    ScrollRunnable(Audio86869 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
