package com.Garvalix.Maher.Al.Mueaqly;

/**
 * Opens dialog 2 with only the item's title and description. Every other track info field is
 * blanked.
 */
final class TrackInfoRunnable2 implements Runnable {
    final Audio86887 audio;
    final /* synthetic */ AudioItem item;

    TrackInfoRunnable2(Audio86887 audio2, AudioItem audioItem) {
        audio = audio2;
        item = audioItem;
    }

    public final void run() {
        audio.removeDialog(3);
        audio.pendingTrackItem = null;
        audio.trackInfoTask = null;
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
}
