package com.Garvalix.Maher.Al.Mueaqly;

final class ShowTrackInfoRunnable 
  implements Runnable
{
  final Audio86883 activity;
  final AudioItem item;
  
  ShowTrackInfoRunnable(Audio86883 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Audio86883.access$4400(this.activity);
    // Here access$5100 runs before the fields are filled, not after access$4800.
    Audio86883.access$5100(this.activity);
    this.activity.trackInfoTitle = this.item.getTitle();
    // Only title and source are kept; every other field is cleared.
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoSource = this.item.getSource();
    Audio86883.access$4800(this.activity);
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
