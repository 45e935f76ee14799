package com.Garvalix.Maher.Al.Mueaqly;

// Handler for the track information received for an item.
final class TrackInfoLoadedListener implements TrackInfoListener2 {

  private final Audio86872 activity;
  private final AudioItem item;

  TrackInfoLoadedListener(Audio86872 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public void onTrackInfo(TrackInfo info) {
    activity.removeDialog(3);
    activity.infoTask = null;

    // Construct dialog View.
    activity.trackTitle = item.getTitle();
    // A null info blanks artist, album and year; title and summary always come from the item.
    if (info != null) {
      activity.trackArtist = info.getArtist();
      activity.trackAlbum = info.getAlbum();
      activity.trackYear = info.getYear();
    } else {
      activity.trackArtist = "";
      activity.trackAlbum = "";
      activity.trackYear = "";
    }
    // The shoutcast text is always cleared on this path.
    activity.trackShoutcast = "";
    activity.trackDescription = item.getDescription();

    // Display the dialog.
    activity.trackInfoScrollY = 0;
    // Set before trackInfoItem is cleared and showDialog(2); the dismiss and cancel listeners
    // reset it.
    activity.showingTrackInfo = true;
    activity.trackInfoItem = null;
    activity.showDialog(2);
  }
}
