/*
 * Removes dialog 3, clears the old info and hides the refresh progress before writing the fields.
 * The views are then updated from the new fields, showingTrackInfo is set, and showDialog(2) is
 * called last.
 */
package com.Garvalix.Maher.Al.Mueaqly;

/**
 * Shows the info dialog with only the item's title and description. Every other field is empty.
 */
final class TrackInfoRefresher implements Runnable {
    final Audio86869 activity;
    final AudioItem item;

    TrackInfoRefresher(Audio86869 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void run() {
        activity.removeDialog(3);
        Audio86869.clearTrackInfo(activity);
        Audio86869.hideRefreshProgress(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio86869.updateTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
