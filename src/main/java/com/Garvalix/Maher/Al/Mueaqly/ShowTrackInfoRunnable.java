package com.Garvalix.Maher.Al.Mueaqly;

// Runnable to show the track info dialog with the item's title and summary only.
final class ShowTrackInfoRunnable implements Runnable {

  private final Audio86872 activity;
  private final AudioItem item;

  ShowTrackInfoRunnable(Audio86872 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public void run() {
    // Removes dialog 3 and clears the task, then shows only the title and summary.
    activity.removeDialog(3);
    Audio86872.clearTask(activity);
    Audio86872.updateTrackInfo(activity);

    activity.trackInfoTitle = item.getTitle();
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoShoutcast = "";
    activity.trackInfoSummary = item.getSummary();

    Audio86872.fillTrackInfo(activity);
    // showDialog(2) follows directly; updateTrackInfo ran before these fields changed.
    activity.showingTrackInfo = true;

    activity.showDialog(2);
  }
}
