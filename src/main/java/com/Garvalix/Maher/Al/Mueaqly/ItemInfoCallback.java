/*
 * Receives the track info looked up for one AudioItem in AudioActivity. It removes dialog 3, runs
 * access$4400, fills the trackInfo fields from the item and the result, calls access$4800, sets
 * showingTrackInfo, runs access$5100 and shows dialog 2.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class ItemInfoCallback implements TrackInfoListener2 {
    final AudioActivity activity;
    final AudioItem item;

    ItemInfoCallback(AudioActivity audio, AudioItem audioItem) {
        activity = audio;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo res) {
        activity.removeDialog(3);
        AudioActivity.access$4400(activity);
        activity.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with the title and URL taken from the item and
        // artist, album and year left blank.
        if (res != null) {
            activity.trackInfoArtist = res.getArtist();
            activity.trackInfoAlbum = res.getAlbum();
            activity.trackInfoYear = res.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getUrl();
        AudioActivity.access$4800(activity);
        // The flag is set before showDialog, so it is already true when dialog 2 is built.
        activity.showingTrackInfo = true;
        AudioActivity.access$5100(activity);
        activity.showDialog(2);
    }
}
