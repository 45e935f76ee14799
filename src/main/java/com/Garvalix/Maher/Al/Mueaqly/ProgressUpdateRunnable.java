/*
 * Copies the service position into the Audio86873 seek bar and time label. While the service is
 * playing, it posts player.progressRunnable to run again after 1000 ms, so the chain ends once
 * playback stops.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class ProgressUpdateRunnable implements Runnable
{
    private final Audio86873 player;

    ProgressUpdateRunnable(final Audio86873 player)
    {
        this.player = player;
    }

    public final void run()
    {
        if (player.audioService != null)
        {
            if (player.seekBar != null)
            {
                int i = player.audioService.getPosition();
                // A position of -1 is still passed to the bar, and the label shows 0:00.
                if (i != -1)
                {
                    player.seekBar.setProgress(i);
                    player.setCurrentTimeText(TimeFormatter.format(i));
                } else
                {
                    player.seekBar.setProgress(i);
                    player.setCurrentTimeText("0:00");
                }
                if (player.audioService.isPlaying())
                    player.seekBar.postDelayed(player.progressRunnable, 1000L);
            }
        }
    }
}
