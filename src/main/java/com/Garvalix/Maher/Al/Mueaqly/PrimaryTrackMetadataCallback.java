/*
 * Track-metadata callback that closes dialog 3 and clears the pending item and task. It fills
 * artist, album and year from the result, and title and description from the item. It then resets
 * the scroll offset, marks the info as showing and opens dialog 2.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class PrimaryTrackMetadataCallback implements TrackInfoListener2 {
    final Audio86880 activity;
    final AudioItem item;
    
    PrimaryTrackMetadataCallback(Audio86880 audio86880, AudioItem audioItem) {
        super();
        activity = audio86880;
        item = audioItem;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        int dialogId = 3;
        activity.removeDialog(dialogId);
        activity.gettingTrackItem = null;
        String title = item.getTitle();
        activity.trackInfoTitle = title;
        String artist;
        String album;
        String year;
        // A null result does not abort; artist, album and year become empty strings, and the
        // dialog still opens with the item's own title and description.
        if (trackInfo != null) {
            artist = trackInfo.getArtist();
            activity.trackInfoArtist = artist;
            album = trackInfo.getAlbum();
            activity.trackInfoAlbum = album;
            year = trackInfo.getYear();
            activity.trackInfoYear = year;
        } else {
            artist = "";
            activity.trackInfoArtist = artist;
            album = "";
            activity.trackInfoAlbum = album;
            year = "";
            activity.trackInfoYear = year;
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // With infoTask null, PrimaryLoadCancelListener finds no task and does nothing if it fires
        // afterwards.
        activity.infoTask = null;
        activity.showDialog(2);
    }
}
