/*
 * Scrolls the given ScrollView to the vertical offset saved in the player's trackInfoScrollY, at
 * horizontal offset 0.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable
{
    private final Audio86873 player;
    private final ScrollView scrollView;

    ScrollToPositionRunnable(final Audio86873 player, final ScrollView scrollView)
    {
        this.player = player;
        this.scrollView = scrollView;
    }

    public final void run()
    {
        scrollView.scrollTo(0, player.trackInfoScrollY);
    }
}
