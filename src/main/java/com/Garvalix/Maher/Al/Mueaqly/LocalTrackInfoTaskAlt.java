package com.Garvalix.Maher.Al.Mueaqly;

/**
 * Shows track info without any lookup. Only the title and description come from the item, and
 * every other field is blank.
 */
final class LocalTrackInfoTaskAlt implements Runnable {
    final Audio86866 activity;
    final AudioItem item;

    LocalTrackInfoTaskAlt(Audio86866 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
        Audio86866.resetTrackInfo(activity);
        // The loader is cleared before the fields are filled, not after as in the metadata
        // callbacks.
        Audio86866.clearTrackInfoLoader(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio86866.updateTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
