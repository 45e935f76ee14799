/*
 * Takes a TrackInfo result for an item and fills the activity's track-info fields, then opens
 * dialog 2. The title and description always come from the item. Artist, album and year come from
 * the result, or are blank when it is null.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class StreamInfoFallbackListener implements TrackInfoListener2 {
    final Audio86876 activity;
    final AudioItem item;

    StreamInfoFallbackListener(Audio86876 act, AudioItem item) {
        this.activity = act;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo ti) {
        // Dialog 3 is removed and the load task cancelled before any field is written.
        this.activity.removeDialog(3);
        this.activity.cancelLoadTask();

        this.activity.trackInfoTitle = this.item.getTitle();
        if (ti != null) {
            this.activity.trackInfoArtist = ti.getArtist();
            this.activity.trackInfoAlbum = ti.getAlbum();
            this.activity.trackInfoYear = ti.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }

        // The shoutcast text is always blank on this path, whatever the result holds.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoLink = this.item.getDescription();

        this.activity.updateTrackInfoTextView();

        this.activity.showingTrackInfo = true;
        Audio86876.access$5100(this.activity);
        this.activity.showDialog(2);
    }
}
