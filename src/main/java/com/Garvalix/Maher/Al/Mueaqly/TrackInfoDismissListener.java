package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

// Click listener to set showing track info to false.
final class TrackInfoDismissListener implements DialogInterface.OnClickListener {

  private final Audio86872 activity;

  TrackInfoDismissListener(Audio86872 activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // which is ignored, so every button resets the flag alike.
    activity.showingTrackInfo = false;
  }
}
