package com.Garvalix.Maher.Al.Mueaqly;

final class BlinkTaskTwo 
  implements Runnable
{
  final Audio86884 activity;
  
  BlinkTaskTwo(Audio86884 activity)
  {
    this.activity = activity;
  }
  
  // Toggles the time view's visibility so it blinks.
  @Override
  public final void run()
  {
    if (this.activity.currentTimeView != null)
    {
      // autoPlayPending holds the blink phase: true shows the view, false hides it (4 is INVISIBLE,
      // which keeps its layout space).
      if (this.activity.autoPlayPending) {
        this.activity.currentTimeView.setVisibility(0);
      } else {
        this.activity.currentTimeView.setVisibility(4);
      }
      this.activity.autoPlayPending = !this.activity.autoPlayPending;
    }
  }
}
