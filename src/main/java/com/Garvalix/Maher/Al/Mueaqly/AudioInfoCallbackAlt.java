/*
 * Follows the same steps as AudioInfoCallback but on Audio86886: the TrackInfo result and the item
 * fill the track-info fields, then dialog 2 opens. A null result gives empty artist, album and
 * year, and the shoutcast text is always empty.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class AudioInfoCallbackAlt implements TrackInfoListener2 {

	AudioInfoCallbackAlt(Audio86886 audio, AudioItem audioitem)
    {
        this.audio = audio;
        item = audioitem;
    }

	/**
	 * Dialog 3 and the pending item are cleared first, so they are gone whatever the result.
	 */
	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
    {
        audio.removeDialog(3);
        audio.gettingTrackItem = null;
        audio.trackInfoTitle = item.getTitle();
        if(trackinfo != null)
        {
            audio.trackInfoArtist = trackinfo.getArtist();
            audio.trackInfoAlbum = trackinfo.getAlbum();
            audio.trackInfoYear = trackinfo.getYear();
        } else
        {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // With loadTask null, TaskCancelListenerAlt has no task left to cancel after the info has
        // arrived.
        audio.loadTask = null;
        audio.showDialog(2);
    }

	final Audio86886 audio;
    final AudioItem item;
}
