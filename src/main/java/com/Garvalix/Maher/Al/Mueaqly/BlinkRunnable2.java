/*
 * Toggles the current-time view of an Audio86873. Each run shows the view when historyEnabled is
 * true and hides it otherwise, then flips that flag, so the flag acts as the blink phase. A null
 * view leaves everything unchanged.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.view.View;

final class BlinkRunnable2 implements Runnable
{

    private final Audio86873 player;

    BlinkRunnable2(final Audio86873 player)
    {
        this.player = player;
    }

    public final void run()
    {
        if (player.timeCurrentView != null)
        {
            if (player.historyEnabled)
                player.timeCurrentView.setVisibility(View.VISIBLE);
            else
                player.timeCurrentView.setVisibility(View.INVISIBLE);
            player.historyEnabled = !player.historyEnabled;
        }
    }
}
