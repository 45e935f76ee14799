/*
 * Copies the playback position into Audio86865's seek bar and time label, and reposts
 * progressRunnable every second while the service plays.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class ProgressUpdateTask implements Runnable {
    final Audio86865 activity;

    ProgressUpdateTask(Audio86865 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.audioService == null) return;
        if (activity.seekBar != null) {
            int position = activity.audioService.getPosition();
            // A position of -1 still goes to the seek bar unchanged, but the label shows 0:00
            // instead of a formatted negative time.
            if (position != -1) {
                activity.seekBar.setProgress(position);
                activity.setCurrentTime(TimeFormatter.format(position));
            } else {
                activity.seekBar.setProgress(position);
                activity.setCurrentTime("0:00");
            }

            // Once playback stops the reposting ends, and progressRunnable has to be posted again
            // to resume updates.
            if (activity.audioService.isPlaying()) {
                activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
            }
        }
    }
}
