/*
 * On Audio86886, shows track info from the item alone: removes dialog 3, clears gettingTrackItem
 * and loadTask, fills title and description with every other text field empty, resets the scroll
 * to 0 and opens dialog 2.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class TrackInfoUpdaterAlt implements Runnable {

	TrackInfoUpdaterAlt(Audio86886 audio, AudioItem audioitem)
    {
        this.audio = audio;
        item = audioitem;
    }

	@Override
	public final void run()
    {
        audio.removeDialog(3);
        audio.gettingTrackItem = null;
        audio.loadTask = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

	final Audio86886 audio;
    final AudioItem item;
}
