/*
 * On each run, copies the service's playback position into the seek bar and the current-time
 * label, showing 0:00 when the position is -1. While the service is still playing, it posts the
 * activity's positionUpdater one second later. With no seek bar it only refreshes the playback
 * state; with no service it does nothing.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class ProgressUpdater6 implements Runnable {
    final Audio86869 activity;

    ProgressUpdater6(Audio86869 activity) {
        this.activity = activity;
    }

    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int position = activity.audioService.getPosition();
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    Audio86869.setCurrentTimeText(activity, Audio86869.formatTime(position));
                } else {
                    // -1 is still passed to the seek bar as the progress.
                    activity.seekBar.setProgress(position);
                    Audio86869.setCurrentTimeText(activity, "0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.positionUpdater, 1000);
                }
                return;
            }
            Audio86869.refreshPlaybackState();
        }
    }
}
