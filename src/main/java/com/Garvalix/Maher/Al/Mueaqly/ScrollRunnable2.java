/*
 * Scrolls a ScrollView to the activity's saved trackInfoScrollY, with the horizontal offset always
 * reset to zero.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {
    final Audio86876 activity;
    final ScrollView scrollView;

    ScrollRunnable2(Audio86876 act, ScrollView sv) {
        this.activity = act;
        this.scrollView = sv;
    }

    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
