/*
 * Fills the activity's track-info fields from stream metadata once it loads, then shows dialog 2
 * after removing dialog 3 and clearing infoTask. A null or empty StreamInfo2 falls back to the
 * item title with no stream text. Artist, album and year are always blanked, and the description
 * always comes from the item.
 */
package com.Garvalix.Maher.Al.Mueaqly;

// Handler for the stream information received for a stream item.
final class StreamInfoDialogListener implements StreamInfoListener2 {

  private final Audio86872 activity;
  private final AudioItem item;

  StreamInfoDialogListener(Audio86872 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public void onMetadataLoaded(StreamInfo2 streamInfo) {
    activity.removeDialog(3);
    activity.infoTask = null;

    // The != test compares references with the instance empty() returns.
    if (streamInfo != null && streamInfo != StreamInfo2.empty()) {
      String newLine = System.getProperty("line.separator");

      // Construct title from the item title and the stream's song title.
      if (streamInfo.getSongTitle().length() > 0) {
        // Example: title "A" and song "B" give "A", a blank line, then "B".
        activity.trackTitle = item.getTitle() + newLine + newLine + streamInfo.getSongTitle();
      } else {
        activity.trackTitle = item.getTitle();
      }

      // Create the stream metadata.
      String status = streamInfo.getStatus() != 0 ? activity
          .getString(R.string.metadata_status_online) : activity
          .getString(R.string.metadata_status_offline);
      // Five lines: status (any nonzero getStatus counts as online), current and unique listeners,
      // peak, max, then bitrate.
      activity.trackShoutcast = status + newLine
          + activity.getString(R.string.metadata_current_listeners,
          streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()) + newLine
          + activity.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()) + newLine
          + activity.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()) + newLine
          + activity.getString(R.string.metadata_bitrate, streamInfo.getBitrate());
    } else {
      activity.trackTitle = item.getTitle();
      activity.trackShoutcast = "";
    }
    // Clean the rest of the dialog.
    activity.trackArtist = "";
    activity.trackAlbum = "";
    activity.trackYear = "";
    activity.trackDescription = item.getDescription();

    // Populate and show the info dialog.
    activity.trackInfoScrollY = 0;
    activity.showingTrackInfo = true;
    activity.trackInfoItem = null;
    activity.showDialog(2);
  }
}
