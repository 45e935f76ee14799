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
    Audio86872.clearTask(activity);

    // Construct dialog View.
    activity.trackInfoTitle = item.getTitle();
    // A null info blanks artist, album and year; title and summary always come from the item.
    if (info != null) {
      activity.trackInfoArtist = info.getArtist();
      activity.trackInfoAlbum = info.getAlbum();
      activity.trackInfoYear = info.getYear();
    } else {
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
    }
    // The shoutcast text is always cleared on this path.
    activity.trackInfoShoutcast = "";
    activity.trackInfoSummary = item.getSummary();

    // Display the dialog.
    Audio86872.fillTrackInfo(activity);
    // Set before updateTrackInfo and showDialog(2); the dismiss and cancel listeners reset it.
    activity.showingTrackInfo = true;
    Audio86872.updateTrackInfo(activity);
    activity.showDialog(2);
  }
}
