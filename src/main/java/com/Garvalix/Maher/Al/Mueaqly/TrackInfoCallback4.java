/*
 * Receives track tags for one item, removes dialog 3, fills the owner's track-info fields and
 * shows dialog 2. Title and description always come from the item.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class TrackInfoCallback4 implements TrackInfoListener2 {
    final Audio86879 owner;
    final AudioItem item;

    TrackInfoCallback4(final Audio86879 a, final AudioItem i) {
        owner = a;
        item = i;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        owner.removeDialog(3);
        owner.infoTask = null;
        owner.trackTitle = item.getTitle();

        // A null result blanks artist, album and year instead of keeping values from an earlier
        // item.
        if (info == null) {
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackYear = "";
        } else {
            owner.trackArtist = info.getArtist();
            owner.trackAlbum = info.getAlbum();
            owner.trackYear = info.getYear();
        }

        owner.trackShoutcast = "";
        owner.trackDescription = item.getDescription();

        // Scroll is reset so the dialog opens at the top.
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.trackInfoItem = null;
        owner.showDialog(2);
    }
}
