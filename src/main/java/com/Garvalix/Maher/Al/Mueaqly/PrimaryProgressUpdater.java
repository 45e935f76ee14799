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
                int position = activity.audioService.getCurrentPosition();
                // A position of -1 shows "0:00" instead of a formatted time; the seek bar still
                // receives -1.
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    String time = Audio86880.access$3000(position);
                    Audio86880.access$5600(activity, time);
                } else {
                    activity.seekBar.setProgress(position);
                    String time = "0:00";
                    Audio86880.access$5600(activity, time);
                }
                // Reschedules activity.seekUpdater once per second only while playing; after a
                // pause or stop the loop ends until something posts it again.
                if (activity.audioService.isPlaying()) {
                    Runnable runnable = activity.seekUpdater;
                    long delay = 1000;
                    activity.seekBar.postDelayed(runnable, delay);
                }
            } else {
                Audio86880.access$3900();
            }
        }
    }
}
