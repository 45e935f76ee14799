/*
 * Moves the seek bar and elapsed-time label to the service's current position. It reposts
 * seekUpdater every 1000 ms while the service plays, so the loop ends by itself once playback
 * stops.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class ProgressUpdateRunnable2 implements Runnable {
    final Audio86876 activity;

    ProgressUpdateRunnable2(Audio86876 act) {
        this.activity = act;
    }

    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int cpos = this.activity.audioService.getPosition();
                // A position of -1 is still passed to setProgress, but the label shows 0:00
                // instead of a formatted time.
                if (cpos != -1) {
                    this.activity.seekBar.setProgress(cpos);
                    Audio86876.access$5600(this.activity, Audio86876.access$3000(cpos));
                } else {
                    this.activity.seekBar.setProgress(cpos);
                    Audio86876.access$5600(this.activity, "0:00");
                }

                if (this.activity.audioService.isPlaying()) {
                    // Each tick posts the shared seekUpdater rather than this object.
                    this.activity.seekBar.postDelayed(this.activity.seekUpdater, 1000);
                }
            } else {
                Audio86876.access$3900();
            }
        }
    }
}
