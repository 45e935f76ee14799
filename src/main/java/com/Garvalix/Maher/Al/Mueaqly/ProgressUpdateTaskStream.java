/*
 * Updates the Audio86878 seek bar and time label from the playback service position, and reposts
 * seekUpdater every second while playing. When either the service or the seek bar is null, the run
 * does nothing and schedules no repost.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class ProgressUpdateTaskStream implements Runnable {
    final Audio86878 audio;
    ProgressUpdateTaskStream(final Audio86878 audio) { this.audio = audio; }

    @Override
    public final void run() {
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                int position = this.audio.audioService.getPosition();
                
                // A position of -1 still goes to the bar unchanged, but the label shows 0:00
                // instead of a formatted time.
                if (position != -1) {
                    this.audio.seekBar.setProgress(position);
                    // Uses TimeFormatter.format, while the Audio86877 counterpart uses its own
                    // formatTime.
                    this.audio.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTimeText("0:00");
                }
                
                // Keep updating once per second while playing
                if (this.audio.audioService.isPlaying()) {
                    this.audio.seekBar.postDelayed(this.audio.seekUpdater, 1000);
                }
            }
        }
    }
}
