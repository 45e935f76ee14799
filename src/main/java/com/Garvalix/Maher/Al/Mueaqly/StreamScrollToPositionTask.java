/*
 * Scrolls the stream track-info scroll view to the vertical offset stored on Audio86878.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.ScrollView;

final class StreamScrollToPositionTask implements Runnable {
    final Audio86878 audio;
    final ScrollView scrollView;
    StreamScrollToPositionTask(final Audio86878 audio, final ScrollView sv) { this.audio = audio; this.scrollView = sv; }

    @Override
    public final void run() {
        // The offset is read at run time, so a value reset by the callbacks before showing the
        // dialog takes effect.
        scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
