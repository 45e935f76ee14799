/*
 * Scrolls a ScrollView back to the activity's stored trackInfoScrollY offset, always resetting the
 * horizontal position to zero.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.ScrollView;

final class AudioScrollRunnable implements Runnable {
    final Audio86875 activity;
    final ScrollView scrollView;

    AudioScrollRunnable(Audio86875 act, ScrollView sv) {
        this.activity = act;
        this.scrollView = sv;
    }

    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
