package com.Garvalix.Maher.Al.Mueaqly;

// Handler for the stream information received for a stream item.
final class StreamInfoDialogListener2 implements StreamInfoListener2 {

  private final Audio86873 activity;
  private final AudioItem item;

  StreamInfoDialogListener2(Audio86873 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public void onMetadataLoaded(StreamInfo2 streamInfo) {
    // Dialog 3 is removed and the task cleared first, whatever info arrived.
    activity.removeDialog(3);
    activity.trackInfoTask = null;

    // null and the shared empty() instance, compared by identity, both fall back to the item title
    // with no metadata.
    if (streamInfo != null && streamInfo != StreamInfo2.empty()) {
      String newLine = System.getProperty("line.separator");

      // Construct title from the item title and the stream's song title.
      if (streamInfo.getSongTitle().length() > 0) {
        // For example, item title "Radio" and song "News" give "Radio", a blank line, then "News".
        activity.trackInfoTitle = item.getTitle() + newLine + newLine + streamInfo.getSongTitle();
      } else {
        activity.trackInfoTitle = item.getTitle();
      }

      // Create the stream metadata.
      String status = streamInfo.getStatus() != 0 ? activity
          .getString(R.string.metadata_status_online) : activity
          .getString(R.string.metadata_status_offline);
      // A non-zero status reads as online, zero as offline. The five lines are joined by the
      // platform separator, with none trailing.
      activity.trackInfoShoutcast = status + newLine
          + activity.getString(R.string.metadata_current_listeners,
          streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()) + newLine
          + activity.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()) + newLine
          + activity.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()) + newLine
          + activity.getString(R.string.metadata_bitrate, streamInfo.getBitrate());
    } else {
      activity.trackInfoTitle = item.getTitle();
      activity.trackInfoShoutcast = "";
    }
    // Clean the rest of the dialog.
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoDescription = item.getDescription();

    // Populate and show the info dialog.
    activity.trackInfoScrollY = 0;
    // Set before showDialog(2), and reset to false only by a cancel or dismiss
    // listener.
    activity.showingTrackInfo = true;
    activity.trackInfoItem = null;
    activity.showDialog(2);
  }
}
