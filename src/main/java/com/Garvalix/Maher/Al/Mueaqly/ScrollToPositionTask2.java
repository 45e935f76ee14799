/*
 * Scrolls the track-info scroll view to the vertical offset stored on Audio86877.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.ScrollView;

final class ScrollToPositionTask2 implements Runnable {
    final Audio86877 audio;
    final ScrollView scrollView;
    ScrollToPositionTask2(final Audio86877 audio, final ScrollView sv) { this.audio = audio; this.scrollView = sv; }

    @Override
    public final void run() {
        // The offset is read when the runnable runs, not when it is created, so the latest stored
        // value is used.
        scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
