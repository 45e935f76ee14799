/*
 * Refreshes the seek bar and time label from the playback position, and reposts the activity's
 * progressRunnable one second later while playing. This forms a polling loop that ends on the
 * first run after playback stops.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class ProgressUpdateTask4 
  implements Runnable
{
  final Audio86883 activity;
  
  ProgressUpdateTask4(Audio86883 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    if (this.activity.audioService != null)
    {
      // Without a seek bar nothing is updated or rescheduled.
      if (this.activity.seekBar != null)
      {
        int position = this.activity.audioService.getPosition();
        // A position of -1 is still written to the seek bar, but the label shows 0:00 rather than
        // a formatted -1.
        if (position != -1)
        {
          this.activity.seekBar.setProgress(position);
          Audio86883.showCurrentTime(this.activity, TimeFormatter.format(position));
        }
        else
        {
          this.activity.seekBar.setProgress(position);
          Audio86883.showCurrentTime(this.activity, "0:00");
        }
        // Keep updating once a second while playing.
        if (this.activity.audioService.isPlaying()) {
          this.activity.seekBar.postDelayed(this.activity.progressRunnable, 1000L);
        }
      }
    }
  }
}
