/*
 * Refreshes the Audio86887 seek bar and time label from the service position, then reposts
 * audio.progressUpdater after 1000 ms only while the service is playing, so the cycle stops once
 * playback ends.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class ProgressUpdateRunnable3 implements Runnable {
    final Audio86887 audio;

    ProgressUpdateRunnable3(Audio86887 activity) {
        audio = activity;
    }

    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int progress = audio.audioService.getPosition();
                // A position of -1 is written to the bar unchanged, but the label shows 0:00
                // instead of a formatted time.
                if (progress != -1) {
                    audio.seekBar.setProgress(progress);
                    audio.setCurrentTime(TimeFormatter.format(progress));
                } else {
                    audio.seekBar.setProgress(progress);
                    audio.setCurrentTime("0:00");
                }
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000);
                }
            }
        }
    }
}
