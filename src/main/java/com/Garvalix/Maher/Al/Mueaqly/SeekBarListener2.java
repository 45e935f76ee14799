package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.SeekBar;

// Handler for changes to seek bar position.
final class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener {

  private final Audio86871 activity;

  SeekBarListener2(Audio86871 activity) {
    this.activity = activity;
  }

  /**
   * Calls with fromUser false, such as setProgress from code, are ignored, so they never seek the
   * service.
   */
  @Override
  public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
    // Update time elapsed when the user is changing the position.
    if (fromUser && activity.audioService != null) {
      // The service seeks only when it plays this playlist; otherwise only the shown time follows
      // the thumb.
      if (activity.isPlayingThisPlaylist()) {
        activity.audioService.seekTo(progress);
      }
      Audio86871.access$5600(activity, Audio86871.access$3000(progress));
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
