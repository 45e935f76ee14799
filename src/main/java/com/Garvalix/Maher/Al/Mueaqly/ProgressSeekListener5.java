/*
 * Seek bar listener that acts only on user drags. With a playback service present, it seeks when
 * this playlist is the one playing, and it updates the current-time label in every such case.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.SeekBar;

final class ProgressSeekListener5 
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio86883 activity;
  
  ProgressSeekListener5(Audio86883 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    if (fromUser)
    {
      // Without a service, the time label is not updated either.
      if (this.activity.audioService == null) {
        return;
      }
      if (this.activity.isPlayingThisPlaylist()) {
        this.activity.audioService.seekTo(progress);
      }
      // The label follows the drag even when no seek was made because another playlist is playing.
      Audio86883.showCurrentTime(this.activity, TimeFormatter.format(progress));
    }
  }
  
  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {}
  
  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {}
}
