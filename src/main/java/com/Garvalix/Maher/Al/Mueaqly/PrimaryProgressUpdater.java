/*
 * Runnable that copies the player position into the seek bar and the current-time text. While the
 * service is playing, it posts the activity's seekUpdater to run again after one second.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class PrimaryProgressUpdater implements Runnable {
    final Audio86880 activity;
    
    PrimaryProgressUpdater(Audio86880 audio86880) {
        super();
        activity = audio86880;
    }
    
    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int position = activity.audioService.getPosition();
                // A position of -1 is still passed to the bar, but the text shows 0:00 instead of
                // a formatted -1.
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    String time = TimeFormatter.format(position);
                    activity.setCurrentTimeText(time);
                } else {
                    activity.seekBar.setProgress(position);
                    String time = "0:00";
                    activity.setCurrentTimeText(time);
                }
                if (activity.audioService.isPlaying()) {
                    Runnable runnable = activity.seekUpdater;
                    // The delay is in milliseconds. Only the playing state posts again, so a pause
                    // or stop ends the cycle.
                    long delay = 1000;
                    activity.seekBar.postDelayed(runnable, delay);
                }
            }
        }
    }
}
