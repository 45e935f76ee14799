/*
 * Seek bar updater for Audio86875. It copies getPosition to the seek bar and shows
 * TimeFormatter.format of it, or "0:00" for -1. While playing it reposts seekUpdater every 1000
 * ms; a null service or seek bar ends the loop.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class SeekProgressRunnableV2 implements Runnable {
    final Audio86875 player;

    SeekProgressRunnableV2(Audio86875 audio) {
        this.player = audio;
    }

    @Override
    public final void run() {
        if (this.player.audioService != null) {
            if (this.player.seekBar != null) {
                int i = this.player.audioService.getPosition();
                if (i != -1) {
                    this.player.seekBar.setProgress(i);
                    this.player.setCurrentTime(TimeFormatter.format(i));
                } else {
                    this.player.seekBar.setProgress(i);
                    this.player.setCurrentTime("0:00");
                }
                if (this.player.audioService.isPlaying()) {
                    // Not reposting when paused or stopped stops the loop, so the shown time stays
                    // at the last position.
                    this.player.seekBar.postDelayed(this.player.seekUpdater, 1000);
                }
            }
        }
    }
}
