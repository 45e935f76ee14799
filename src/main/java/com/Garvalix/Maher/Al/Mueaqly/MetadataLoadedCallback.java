/*
 * When a track-info lookup finishes, this fills Audio86865's fields and opens dialog 2. Title and
 * description come from the item, and artist, album and year come from the result.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class MetadataLoadedCallback implements TrackInfoListener2 {
    final Audio86865 activity;
    final AudioItem item;

    MetadataLoadedCallback(Audio86865 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        activity.pendingItem = null;

        activity.trackInfoTitle = item.getTitle();
        // A null result blanks artist, album and year, so they do not keep the previous track's
        // values.
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // The scroll offset is reset to the top so the new text does not open at an old position.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // The loader is cleared before the dialog opens, so a later cancel through
        // CancelTaskOnDismiss finds nothing to stop.
        activity.trackInfoLoader = null;
        activity.showDialog(2);
    }
}
