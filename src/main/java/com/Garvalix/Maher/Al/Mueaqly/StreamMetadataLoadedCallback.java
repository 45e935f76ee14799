/*
 * Fills Audio86866's track-info fields from a finished lookup and opens dialog 2. It uses
 * Audio86866's helpers to reset the fields first, push them to the views and clear the loader.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class StreamMetadataLoadedCallback implements TrackInfoListener2 {
    final Audio86866 activity;
    final AudioItem item;

    StreamMetadataLoadedCallback(Audio86866 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        Audio86866.resetTrackInfo(activity);
        activity.trackInfoTitle = item.getTitle();

        // A null result leaves artist, album and year blank.
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }

        // The stream status text is always blank here, unlike in StreamMetadataCallback.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio86866.updateTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        Audio86866.clearTrackInfoLoader(activity);
        activity.showDialog(2);
    }
}
