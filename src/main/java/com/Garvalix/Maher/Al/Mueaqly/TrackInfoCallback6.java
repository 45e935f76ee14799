/*
 * Fills the Audio86887 track info fields when the lookup for one AudioItem returns, then swaps
 * dialog 3 for dialog 2. Title and description come from the item, while artist, album and year
 * come from the result or become empty when it is null. The stream text is always cleared and the
 * scroll position reset to the top.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class TrackInfoCallback6 implements TrackInfoListener2 {
    final Audio86887 audio;
    final /* synthetic */ AudioItem item;

    TrackInfoCallback6(Audio86887 activity, AudioItem audioItem) {
        this.audio = activity;
        this.item = audioItem;
    }

    public void onTrackInfo(TrackInfo info) {

        audio.removeDialog(3);
        audio.pendingTrackItem = null;
        audio.trackInfoTitle = this.item.getTitle();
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
        audio.trackInfoDescription = this.item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.trackInfoTask = null;
        audio.showDialog(2);
    }


}
