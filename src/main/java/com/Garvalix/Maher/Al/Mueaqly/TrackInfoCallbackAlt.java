/*
 * Plays the same role for Audio86888: it removes dialog 3, fills title, artist, album and year the
 * same way and shows dialog 2. It stores the item's URL rather than a description, and the
 * remaining resets run through Audio86888 helpers around the point where showingTrackInfo is set.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class TrackInfoCallbackAlt implements TrackInfoListener2 {
    final Audio86888 audio;
    final AudioItem item;

    TrackInfoCallbackAlt(Audio86888 audio, AudioItem item){
        this.audio = audio;
        this.item = item;

    }

    public void onTrackInfo(TrackInfo info) {
        audio.removeDialog(3);
        Audio86888.access$4400(audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        if (info != null) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        }
        else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoUrl = this.item.getUrl();
        Audio86888.access$4800(audio);
        audio.showingTrackInfo = true;
        Audio86888.access$5100(audio);
        audio.showDialog(2);
    }


}
