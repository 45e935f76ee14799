/*
 * Alternates the current-time view between visible and invisible on each run, driven by the
 * activity's shared progressVisible flag, so repeated runs make it blink.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.view.View;

// Runnable that toggles the visibility of the progress indicator.
final class ProgressBlinkRunnable implements Runnable {

  private final Audio86872 activity;

  ProgressBlinkRunnable(Audio86872 activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    // With no time view, nothing changes and the flag is not flipped.
    if (activity.timeCurrent != null) {
      if (activity.progressVisible) {
        activity.timeCurrent.setVisibility(View.VISIBLE);
      } else {
        activity.timeCurrent.setVisibility(View.INVISIBLE);
      }
      activity.progressVisible = !activity.progressVisible;
    }
  }
}
