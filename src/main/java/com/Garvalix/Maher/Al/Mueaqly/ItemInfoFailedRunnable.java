/*
 * Runnable that fills the activity's track-info fields from the item's title and description only,
 * blanks the other fields, and then swaps dialog 3 for dialog 2.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class ItemInfoFailedRunnable implements Runnable {
    final Audio86871 activity;
    final AudioItem item;
    
    ItemInfoFailedRunnable(Audio86871 audio86871, AudioItem audioItem) {
        super();
        activity = audio86871;
        item = audioItem;
    }
    
    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio86871.access$4400(activity);
        Audio86871.access$5100(activity);
        String title = item.getTitle();
        activity.trackInfoTitle = title;
        // Artist, album, year and stream text are emptied so that values from an earlier lookup on
        // the same activity do not show in dialog 2.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        String details = item.getDescription();
        activity.trackInfoDescription = details;
        Audio86871.access$4800(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
