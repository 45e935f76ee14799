/*
 * Scrolls the given ScrollView to the saved vertical offset trackInfoScrollY with x fixed at 0;
 * the track-info callbacks reset that offset to 0.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.ScrollView;

final class ScrollToPosition implements Runnable {

    ScrollToPosition(Audio86884 audio, ScrollView scrollview) {
        this.audio = audio;
        view = scrollview;
    }

    @Override
    public final void run() {
        view.scrollTo(0, audio.trackInfoScrollY);
    }

    final Audio86884 audio;
    final ScrollView view;
}
