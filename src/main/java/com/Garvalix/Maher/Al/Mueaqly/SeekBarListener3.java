package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.SeekBar;

// Handler for changes to seek bar position.
final class SeekBarListener3 implements SeekBar.OnSeekBarChangeListener {

  private final Audio86872 activity;

  SeekBarListener3(Audio86872 activity) {
    this.activity = activity;
  }

  /**
   * Calls with fromUser false, such as setProgress from ProgressUpdater, are ignored, so they
   * never seek the service.
   */
  @Override
  public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
    // Update time elapsed when the user is changing the position.
    if (fromUser && activity.audioService != null) {
      // The service seeks only when it plays this playlist; otherwise only the shown time follows
      // the thumb.
      if (activity.isPlayingPlaylist()) {
        activity.audioService.seekTo(progress);
      }
      activity.setCurrentTime(TimeFormatter.format(progress));
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar sb) {
    // Do nothing.
  }

  @Override
  public void onStopTrackingTouch(SeekBar sb) {
    // Do nothing.
  }
}
