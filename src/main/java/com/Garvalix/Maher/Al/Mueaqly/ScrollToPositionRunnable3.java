/*
 * Runnable that scrolls the given view to x 0 and the activity's trackInfoScrollY. The offset is
 * read when it runs, not when it is built.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3 implements Runnable {
    final Audio86880 activity;
    final ScrollView scrollView;
    
    ScrollToPositionRunnable3(Audio86880 audio86880, ScrollView view) {
        super();
        activity = audio86880;
        scrollView = view;
    }
    
    @Override
    public final void run() {
        int x = 0;
        int y = activity.trackInfoScrollY;
        scrollView.scrollTo(x, y);
    }
}
