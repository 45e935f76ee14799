/*
 * Track-info callback that removes dialog 3, clears pendingTrack and fills the activity's
 * track-info fields before showing dialog 2. Title and description come from the item; artist,
 * album and year come from the TrackInfo when one is given.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class StreamInfoNoMetadataHandler
  implements TrackInfoListener2
{
  final Audio86883 activity;
  final AudioItem item;
  
  StreamInfoNoMetadataHandler(Audio86883 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.activity.removeDialog(3);
    this.activity.pendingTrack = null;
    this.activity.trackInfoTitle = this.item.getTitle();
    if (trackInfo != null)
    {
      this.activity.trackInfoArtist = trackInfo.getArtist();
      this.activity.trackInfoAlbum = trackInfo.getAlbum();
      this.activity.trackInfoYear = trackInfo.getYear();
    }
    else
    {
      // A null trackInfo yields empty strings rather than nulls for artist, album and year.
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
    }
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.getDescription();
    this.activity.trackInfoScrollY = 0;
    this.activity.showingTrackInfo = true;
    // infoTask is cleared only after every field is set, just before the dialog is shown.
    this.activity.infoTask = null;
    this.activity.showDialog(2);
  }
}
