package com.Garvalix.Maher.Al.Mueaqly;

/**
 * Opens dialog 2 with only the item's title and URL. Every other track info field is blanked.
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
        Audio86887.access$4400(audio);
        Audio86887.access$5100(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoUrl = item.getUrl();
        Audio86887.access$4800(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
