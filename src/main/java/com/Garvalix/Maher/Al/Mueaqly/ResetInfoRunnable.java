/*
 * Fills the track-info fields with only the item's title and description, blanks the rest, and
 * opens dialog 2 after removing dialog 3 and its load task.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class ResetInfoRunnable implements Runnable {
    final Audio86876 activity;
    final AudioItem item;

    ResetInfoRunnable(Audio86876 act, AudioItem item) {
        this.activity = act;
        this.item = item;
    }

    public final void run() {
        this.activity.removeDialog(3);
        this.activity.cancelLoadTask();
        Audio86876.access$5100(this.activity);
        // The artist, album, year and shoutcast text are set to empty strings, so nothing from an
        // earlier item carries over.
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoLink = this.item.getDescription();

        // All fields are assigned before this call and before showDialog(2), so both see this
        // item's values.
        this.activity.updateTrackInfoTextView();

        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
