/*
 * Copies the service's playback position to the seek bar and time label, then reposts itself every
 * second while playing.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class ProgressUpdater4 implements Runnable {

    ProgressUpdater4(Audio86884 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int time = audio.audioService.getPosition();
                // A position of -1 still goes to setProgress, but the label shows 0:00 instead of
                // a formatted -1.
                if (time != -1) {
                    audio.seekBar.setProgress(time);
                    audio.setCurrentTime(TimeFormatter.format(time));
                } else {
                    audio.seekBar.setProgress(time);
                    audio.setCurrentTime("0:00");
                }
                // Once the service is not playing no repost happens, so the loop stops until
                // seekBarUpdater is posted again.
                if (audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.seekBarUpdater, 1000L);
            }
        }
    }

    final Audio86884 audio;
}
