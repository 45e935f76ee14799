/*
 * Runnable that shows dialog 2 with track info taken from the item alone. It first removes dialog
 * 3 and clears the pending item and task, and it blanks the other fields and resets the scroll
 * offset to the top.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class PrimaryTrackInfoRunnable implements Runnable {
    final Audio86880 activity;
    final AudioItem item;
    
    PrimaryTrackInfoRunnable(Audio86880 audio86880, AudioItem audioItem) {
        super();
        activity = audio86880;
        item = audioItem;
    }
    
    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.gettingTrackItem = null;
        activity.infoTask = null;
        String title = item.getTitle();
        activity.trackInfoTitle = title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        String details = item.getDescription();
        activity.trackInfoDescription = details;
        // ScrollToPositionRunnable3 reads this offset when it runs; zero scrolls the view to the
        // top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
