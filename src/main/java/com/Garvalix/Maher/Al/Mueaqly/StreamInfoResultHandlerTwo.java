/*
 * Stream metadata callback for Audio86884 that removes dialog 3, clears trackInfoItem, fills the
 * track-info fields and shows dialog 2. A result that is neither null nor the empty instance
 * extends the title with the song title and builds a status block. Anything else falls back to the
 * item title and an empty block. Artist, album and year are cleared in both cases, and
 * pendingLoadTask is cleared last before the dialog.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class StreamInfoResultHandlerTwo
  implements StreamInfoListener2
{
  final Audio86884 activity;
  final AudioItem item;
  
  StreamInfoResultHandlerTwo(Audio86884 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onMetadataLoaded(StreamInfo2 streamInfo)
  {
    this.activity.removeDialog(3);
    this.activity.trackInfoItem = null;
    // Only the exact instance returned by StreamInfo2.empty() counts as empty here, since it is
    // compared by reference.
    if ((streamInfo != null) && (streamInfo != StreamInfo2.empty()))
    {
      String str = System.getProperty("line.separator");
      if (streamInfo.getSongTitle().length() > 0) {
        // An empty song title keeps the item title alone; otherwise a blank line separates the
        // two.
        this.activity.trackInfoTitle = (this.item.getTitle() + str + str + streamInfo.getSongTitle());
      } else {
        this.activity.trackInfoTitle = this.item.getTitle();
      }
      // Builds five lines: online if status is non-zero, else offline; then current and unique
      // listeners, peak, max and bitrate, each from a formatted string resource.
      this.activity.trackInfoShoutcast = (new StringBuilder()).append(streamInfo.getStatus() != 0 ? this.activity.getString(R.string.metadata_status_online) : this.activity.getString(R.string.metadata_status_offline)).append(str).append(this.activity.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners()) })).append(str).append(this.activity.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(streamInfo.getPeakListeners()) })).append(str).append(this.activity.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(streamInfo.getMaxListeners()) })).append(str).append(this.activity.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(streamInfo.getBitrate()) })).toString();
    }
    else
    {
      this.activity.trackInfoTitle = this.item.getTitle();
      this.activity.trackInfoShoutcast = "";
    }
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoDescription = this.item.getDescription();
    this.activity.trackInfoScrollY = 0;
    this.activity.showingTrackInfo = true;
    this.activity.pendingLoadTask = null;
    this.activity.showDialog(2);
  }
}
