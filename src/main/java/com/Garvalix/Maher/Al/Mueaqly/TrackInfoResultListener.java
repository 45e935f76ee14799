/*
 * Handles a track-info result for Audio86867. It removes dialog 3, runs access$4400, sets title
 * and description from the item and album, artist and year from the result, runs access$4800 and
 * access$5100, and then opens dialog 2.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class TrackInfoResultListener implements TrackInfoListener2 {
    final /* synthetic */ Audio86867 activity;
    final /* synthetic */ AudioItem item;

    TrackInfoResultListener(Audio86867 audioPlaylistActivity, AudioItem audioItem) {
        this.activity = audioPlaylistActivity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audio86867.access$4400(this.activity);
        this.activity.itemTitle = this.item.getTitle();
        // A null result blanks the album, artist and year fields instead.
        if (trackInfo != null) {
            this.activity.trackSubtitle = trackInfo.getAlbum();
            this.activity.trackAuthor = trackInfo.getArtist();
            this.activity.trackSummary = trackInfo.getYear();
        } else {
            this.activity.trackSubtitle = "";
            this.activity.trackAuthor = "";
            this.activity.trackSummary = "";
        }
        // Listener text is always cleared so stream metadata from an earlier lookup does not carry
        // over.
        this.activity.listenersText = "";
        this.activity.itemSubtitle = this.item.getDescription();
        Audio86867.access$4800(this.activity);
        // The flag is set before the dialog is shown, matching the other paths that open dialog 2.
        this.activity.dialogShowing = true;
        Audio86867.access$5100(this.activity);
        this.activity.showDialog(2);
    }
}
