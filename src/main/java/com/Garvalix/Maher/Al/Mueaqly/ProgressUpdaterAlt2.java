/*
 * Copies the Audio86886 service position to the seek bar and the time text, then reposts
 * progressUpdater every ONE_SECOND while playing.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class ProgressUpdaterAlt2 implements Runnable {

	ProgressUpdaterAlt2(Audio86886 audio)
    {
        this.audio = audio;
    }

	@Override
	public final void run()
    {
        if(audio.audioService != null)
        {
            if(audio.seekBar != null)
            {
                int i = audio.audioService.getPosition();
                // -1 is still passed to setProgress, but the text falls back to 0:00 instead of
                // formatting -1.
                if(i != -1)
                {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTimeText(TimeFormatter.format(i));
                } else
                {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTimeText("0:00");
                }
                // Without playback nothing is reposted, so the updates stop until progressUpdater
                // is posted again.
                if(audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.progressUpdater, ONE_SECOND);
            }
        }
    }

	private final static long ONE_SECOND = 1000L;
    final Audio86886 audio;
}
