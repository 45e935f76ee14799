package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.Toast;

// Runnable to show an error message when track information cannot be retrieved.
final class TrackInfoErrorRunnable implements Runnable {

  private final Audio86872 activity;

  TrackInfoErrorRunnable(Audio86872 activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    // Dialog 3 is removed before the long toast; the task is not cleared here.
    activity.removeDialog(3);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
