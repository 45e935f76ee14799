package com.Garvalix.Maher.Al.Mueaqly;

/**
 * Shows track info with no lookup. The title and description come from the item, and every other
 * field is blank.
 */
final class LocalTrackInfoTask implements Runnable {
    final Audio86865 activity;
    final AudioItem item;

    LocalTrackInfoTask(Audio86865 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
        activity.pendingItem = null;
        // The loader is cleared before the fields are filled, not after as in the metadata
        // callback.
        activity.trackInfoLoader = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
