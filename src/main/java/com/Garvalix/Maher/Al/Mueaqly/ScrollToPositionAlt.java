/*
 * Scrolls the ScrollView to x 0 and Audio86886's trackInfoScrollY, which each track-info callback
 * sets to 0 before the dialog opens.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.ScrollView;

final class ScrollToPositionAlt implements Runnable {

	ScrollToPositionAlt(Audio86886 audio, ScrollView scrollview)
    {
        this.audio = audio;
        view = scrollview;
    }

	@Override
	public final void run()
    {
        view.scrollTo(0, audio.trackInfoScrollY);
    }

	final Audio86886 audio;
    final ScrollView view;
}
