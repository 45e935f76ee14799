package com.Garvalix.Maher.Al.Mueaqly;

final class ShowAssetTrackInfoRunnable 
  implements Runnable
{
  final Audio86883 activity;
  final AudioItem item;
  
  ShowAssetTrackInfoRunnable(Audio86883 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    this.activity.pendingTrack = null;
    // Here the info task is cleared before the fields are filled, not after the scroll reset.
    this.activity.infoTask = null;
    this.activity.trackInfoTitle = this.item.getTitle();
    // Only title and description are kept; every other field is cleared.
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.getDescription();
    this.activity.trackInfoScrollY = 0;
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
