/*
 * Cancels the activity's running track-info task when the progress dialog is cancelled, then
 * removes dialog 3; nothing happens when no task is set.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

// Cancel info retrieval on progress dialog cancel.
final class ProgressCancelListener implements DialogInterface.OnCancelListener {

  private final Audio86871 activity;

  ProgressCancelListener(Audio86871 activity) {
    this.activity = activity;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    if (activity.trackInfoTask != null) {
      // Passing true lets the cancel interrupt the task's running background work.
      activity.trackInfoTask.cancel(true);
      Audio86871.access$4400(activity);
      Audio86871.access$5100(activity);
      activity.removeDialog(3);
    }
  }
}
