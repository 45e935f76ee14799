/*
 * Scrolls the given ScrollView vertically to Audio86867's scrollPosition, reading the field when
 * run rather than when constructed.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.ScrollView;

final class ScrollToOffsetRunnable implements Runnable {
    final /* synthetic */ Audio86867 activity;
    final /* synthetic */ ScrollView scrollView;

    ScrollToOffsetRunnable(Audio86867 audioPlaylistActivity, ScrollView scrollView) {
        this.activity = audioPlaylistActivity;
        this.scrollView = scrollView;
    }

    public final void run() {
        this.scrollView.scrollTo(0, this.activity.scrollPosition);
    }
}
