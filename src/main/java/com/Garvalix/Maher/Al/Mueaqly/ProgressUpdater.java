package com.Garvalix.Maher.Al.Mueaqly;

// Runnable to update the progress bar while playing audio.
final class ProgressUpdater implements Runnable {

  private final Audio86872 activity;

  ProgressUpdater(Audio86872 activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    if (activity.audioService != null) {
      if (activity.seekBar != null) {
        int currentPosition = activity.audioService.getPosition();
        // -1 still goes to setProgress, but the time text resets to "0:00".
        if (currentPosition != -1) {
          activity.seekBar.setProgress(currentPosition);

          // Update current time string.
          activity.setCurrentTime(TimeFormatter.format(currentPosition));
        } else {
          activity.seekBar.setProgress(currentPosition);

          // Reset current time string to zero.
          activity.setCurrentTime("0:00");
        }

        if (activity.audioService.isPlaying()) {
          // Reposts itself every 1000 ms only while playing; after playback stops it must be
          // posted again.
          activity.seekBar.postDelayed(activity.progressUpdater, 1000);
        }
      }
    }
  }
}
