/*
 * Runnable that reads the service position into the seek bar and the time text through
 * Audio86871's static helpers. It does nothing at all while no service is set.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class ProgressUpdater2 implements Runnable {
    final Audio86871 activity;
    
    ProgressUpdater2(Audio86871 audio86871) {
        super();
        activity = audio86871;
    }
    
    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int position = activity.audioService.getPosition();
                // For -1 the bar still receives -1, but the text is fixed at 0:00 instead of being
                // formatted from the position.
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    String time = Audio86871.access$3000(position);
                    Audio86871.access$5600(activity, time);
                } else {
                    activity.seekBar.setProgress(position);
                    String time = "0:00";
                    Audio86871.access$5600(activity, time);
                }
                // Reschedules activity.seekBarUpdater once per second only while playing; after a
                // pause or stop the loop ends until something posts it again.
                if (activity.audioService.isPlaying()) {
                    Runnable runnable = activity.seekBarUpdater;
                    long delay = 1000;
                    activity.seekBar.postDelayed(runnable, delay);
                }
            } else {
                // With no seek bar, this static call runs in place of the update, and nothing is
                // posted again.
                Audio86871.access$3900();
            }
        }
    }
}
