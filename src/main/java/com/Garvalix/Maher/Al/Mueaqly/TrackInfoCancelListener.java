package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

// Cancel listener to set showing track info to false.
final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {

  private final Audio86872 activity;

  TrackInfoCancelListener(Audio86872 activity) {
    this.activity = activity;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    // Cancel only clears showingTrackInfo; TrackInfoDismissListener does the same on a click.
    activity.showingTrackInfo = false;
  }
}
