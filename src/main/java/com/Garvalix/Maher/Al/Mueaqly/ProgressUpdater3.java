/*
 * Copies the service's position to the seek bar and time label. It reposts itself every 1000 ms
 * while playing, so updates stop once playback stops.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class ProgressUpdater3 implements Runnable {
    final Audio86879 owner;

    ProgressUpdater3(final Audio86879 a) {
        owner = a;
    }

    @Override
    public final void run() {
        // With no service there is no position to read, and the updater is not rescheduled.
        if (owner.audioService == null) {
            return;
        }

        if (owner.seekBar != null) {
            // Get current position from service
            int position = owner.audioService.getPosition();

            // A position of -1 means none is known. The bar gets -1 as given and the label shows
            // 0:00.
            if (position != -1) {
                owner.seekBar.setProgress(position);
                owner.setCurrentTime(TimeFormatter.format(position));
            } else {
                owner.seekBar.setProgress(position);
                owner.setCurrentTime("0:00");
            }

            // Schedule next update if still playing
            if (owner.audioService.isPlaying()) {
                owner.seekBar.postDelayed(owner.seekUpdater, 1000);
            }
        }
    }
}
