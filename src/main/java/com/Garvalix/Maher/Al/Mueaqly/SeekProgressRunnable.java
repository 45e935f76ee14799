/*
 * Seek bar updater for AudioActivity. It copies the service's current position to the seek bar and
 * passes access$3000 of it to access$5600, or "0:00" when the position is -1. While the service is
 * playing it reposts player.seekUpdater after 1000 ms.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class SeekProgressRunnable implements Runnable {
    final AudioActivity player;

    SeekProgressRunnable(AudioActivity audio) {
        this.player = audio;
    }

    @Override
    public final void run() {
        if (this.player.audioService != null) {
            if (this.player.seekBar != null) {
                int i = this.player.audioService.getCurrentPosition();
                if (i != -1) {
                    this.player.seekBar.setProgress(i);
                    AudioActivity.access$5600(this.player, AudioActivity.access$3000(i));
                } else {
                    // A -1 position is still written to the bar as it is; only the text changes to
                    // "0:00".
                    this.player.seekBar.setProgress(i);
                    AudioActivity.access$5600(this.player, "0:00");
                }
                if (this.player.audioService.isPlaying()) {
                    // The loop ends once playback stops, and something else must post seekUpdater
                    // again to restart it.
                    this.player.seekBar.postDelayed(this.player.seekUpdater, 1000);
                }
            } else {
                // With no seek bar, access$3900 runs and nothing is reposted.
                AudioActivity.access$3900();
            }
        }
    }
}
