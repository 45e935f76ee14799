/*
 * Copies the service's playback position into Audio86867's progress bar and time label. It then
 * reposts progressRunnable after 1000 ms while the service is playing. Once playback stops,
 * rescheduling stops until something posts it again.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class ProgressUpdateTask2 implements Runnable {
    final /* synthetic */ Audio86867 activity;

    ProgressUpdateTask2(Audio86867 audioPlaylistActivity) {
        this.activity = audioPlaylistActivity;
    }

    public final void run() {
        if (this.activity.service != null) {
            if (this.activity.progressBar != null) {
                int currentPosition = this.activity.service.getPosition();
                // A position of -1 shows "0:00" instead of a formatted time.
                if (currentPosition != -1) {
                    this.activity.progressBar.setProgress(currentPosition);
                    Audio86867.access$5600(this.activity, Audio86867.access$3000(currentPosition));
                } else {
                    this.activity.progressBar.setProgress(currentPosition);
                    Audio86867.access$5600(this.activity, "0:00");
                }
                if (this.activity.service.isPlaying()) {
                    // Reposts the activity's progressRunnable field rather than this instance.
                    this.activity.progressBar.postDelayed(this.activity.progressRunnable, 1000);
                    return;
                }
                return;
            }
            // With a service but no progress bar, access$3900 runs and nothing is rescheduled.
            Audio86867.access$3900();
        }
    }
}
