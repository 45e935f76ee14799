/*
 * Fills the track-info fields from a loaded TrackInfo and shows dialog 2 after removing dialog 3
 * and clearing the old info. The title and description always come from the item. Artist, album
 * and year come from the info, or are empty when it is null, and the stream status text is always
 * cleared.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class TrackInfoCallback implements TrackInfoListener2 {
    final Audio86869 activity;
    final AudioItem item;

    TrackInfoCallback(Audio86869 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        Audio86869.clearTrackInfo(activity);
        activity.trackInfoTitle = item.getTitle();
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // The views must be updated from these fields before showDialog(2) displays them.
        Audio86869.updateTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        Audio86869.hideRefreshProgress(activity);
        activity.showDialog(2);
    }
}
