/*
 * Cancels the activity's running info task when the progress dialog is cancelled, then clears
 * trackInfoItem and infoTask and removes dialog 3.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

// Cancel info retrieval on progress dialog cancel.
final class ProgressCancelListener2 implements DialogInterface.OnCancelListener {

  private final Audio86872 activity;

  ProgressCancelListener2(Audio86872 activity) {
    this.activity = activity;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    // Once infoTask is cleared, a second cancel does nothing.
    if (activity.infoTask != null) {
      activity.infoTask.cancel(true);
      activity.trackInfoItem = null;
      activity.infoTask = null;
      activity.removeDialog(3);
    }
  }
}
