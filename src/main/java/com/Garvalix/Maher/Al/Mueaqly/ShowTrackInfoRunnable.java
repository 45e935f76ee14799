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
    activity.infoTask = null;
    activity.trackInfoItem = null;

    activity.trackTitle = item.getTitle();
    activity.trackArtist = "";
    activity.trackAlbum = "";
    activity.trackYear = "";
    activity.trackShoutcast = "";
    activity.trackDescription = item.getDescription();

    activity.trackInfoScrollY = 0;
    // showDialog(2) follows directly; trackInfoItem was cleared before these fields changed.
    activity.showingTrackInfo = true;

    activity.showDialog(2);
  }
}
