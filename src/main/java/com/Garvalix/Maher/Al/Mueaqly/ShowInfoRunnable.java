/*
 * Drops the pending info task and dialog 3, then fills the owner's track-info fields from the item
 * and shows dialog 2 scrolled to the top.
 */
package com.Garvalix.Maher.Al.Mueaqly;

/**
 * Shows dialog 2 with only the item's title and description. All other fields are blank.
 */
final class ShowInfoRunnable implements Runnable {
    final Audio86879 owner;
    final AudioItem item;

    ShowInfoRunnable(final Audio86879 a, final AudioItem i) {
        owner = a;
        item = i;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        // Clearing the task and item first keeps a later cancel from acting on a finished lookup.
        owner.infoTask = null;
        owner.trackInfoItem = null;
        owner.trackTitle = item.getTitle();
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackYear = "";
        owner.trackShoutcast = "";
        owner.trackDescription = item.getDescription();
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
