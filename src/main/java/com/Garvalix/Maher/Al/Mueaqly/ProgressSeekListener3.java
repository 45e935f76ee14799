/*
 * Turns user drags of the Audio86873 seek bar into seeks. Only user-made changes act, and only
 * while a service is bound. The service seeks only when it is playing this player's playlist, but
 * the time label follows the thumb either way. Touch start and stop are ignored.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.SeekBar;

final class ProgressSeekListener3 implements SeekBar.OnSeekBarChangeListener
{
    private final Audio86873 player;

    ProgressSeekListener3(final Audio86873 player)
    {
        this.player = player;
    }

    public final void onProgressChanged(SeekBar seekbar, int i,
            boolean flag)
    {
        if (flag && player.audioService!=null)
        {
            if (player.isPlayingThisPlaylist())
                player.audioService.seekTo(i);
            player.setCurrentTimeText(TimeFormatter.format(i));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
