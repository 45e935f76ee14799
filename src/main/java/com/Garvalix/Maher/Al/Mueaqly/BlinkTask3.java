/*
 * Runnable that blinks the activity's current-time view. Each run shows the view when unusedFlag
 * is true or hides it otherwise (4 is INVISIBLE), then flips the flag; nothing happens without a
 * view.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class BlinkTask3 
  implements Runnable
{
  final Audio86883 activity;
  
  BlinkTask3(Audio86883 activity)
  {
    this.activity = activity;
  }
  
  // Toggles the time view's visibility so it blinks.
  @Override
  public final void run()
  {
    if (this.activity.timeCurrentView != null)
    {
      if (this.activity.unusedFlag) {
        this.activity.timeCurrentView.setVisibility(0);
      } else {
        this.activity.timeCurrentView.setVisibility(4);
      }
      this.activity.unusedFlag = !this.activity.unusedFlag;
    }
  }
}
