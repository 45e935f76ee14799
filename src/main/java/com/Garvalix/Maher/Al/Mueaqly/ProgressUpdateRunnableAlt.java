/*
 * Updates the Audio86888 seek bar and time view from the service position, then reposts
 * audio.progressUpdater after 1000 ms while the service is playing. When the seek bar is null it
 * updates the titles text instead.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class ProgressUpdateRunnableAlt implements Runnable {
    final Audio86888 audio;

    ProgressUpdateRunnableAlt(Audio86888 activity) {
        audio = activity;
    }

    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int progress = audio.audioService.getPosition();
                // A position of -1 goes to the bar unchanged while the time view shows 0:00, and
                // any other position is formatted by an Audio86888 helper.
                if (progress != -1) {
                    audio.seekBar.setProgress(progress);
                    audio.setTimeView(Audio86888.access$3000(progress));
                } else {
                    audio.seekBar.setProgress(progress);
                    audio.setTimeView("0:00");
                }
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000);
                }
            } else {
                audio.setTitlesText();
            }
        }
    }
}
