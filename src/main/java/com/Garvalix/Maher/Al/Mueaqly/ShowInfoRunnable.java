package com.Garvalix.Maher.Al.Mueaqly;

/**
 * Shows dialog 2 with only the item's title and image. All other fields are blank.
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
        owner.resetTrackInfoTask();
        owner.refreshTrackInfoDialog();
        owner.trackTitle = item.getTitle();
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackYear = "";
        owner.trackShoutcast = "";
        owner.trackImage = item.getImageUrl();
        owner.populateTrackInfo();
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
