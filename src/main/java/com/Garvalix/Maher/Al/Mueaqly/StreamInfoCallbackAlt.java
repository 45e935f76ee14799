/*
 * Fills the activity's track-info fields from loaded stream metadata and shows dialog 2, after
 * removing dialog 3 and clearing the previous info. When there is no metadata, only the item's
 * title is kept and the status text is empty. Otherwise the song title goes below the item title
 * and a multi-line status block is built from the listener counts and bitrate. Artist, album and
 * year are always emptied, and the URL comes from the item.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class StreamInfoCallbackAlt implements StreamInfoListener2 {
    final Audio86870 activity;
    final AudioItem item;

    StreamInfoCallbackAlt(Audio86870 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(StreamInfo2 si) {
        activity.removeDialog(3);
        Audio86870.clearTrackInfo(activity);
        // Both null and the instance returned by StreamInfo2.empty(), compared by identity, count
        // as no metadata.
        if (si == null || si == StreamInfo2.empty()) {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        } else {
            String newLine = System.getProperty("line.separator");
            if (si.getSongTitle().length() > 0) {
                // A blank line separates the two titles; for example, item "A" and song "B" give
                // A, an empty line, then B.
                activity.trackInfoTitle = item.getTitle() + newLine + newLine + si.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            // Status 0 reads as offline and any other value as online. Each following line formats
            // one metric through a string resource, with the current and unique listener counts
            // sharing one line.
            activity.trackInfoShoutcast = (si.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)) + newLine + activity.getString(R.string.metadata_current_listeners, Integer.valueOf(si.getCurrentListeners()), Integer.valueOf(si.getUniqueListeners())) + newLine + activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(si.getPeakListeners())) + newLine + activity.getString(R.string.metadata_max_listeners, Integer.valueOf(si.getMaxListeners())) + newLine + activity.getString(R.string.metadata_bitrate, Integer.valueOf(si.getBitrate()));
        }
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoUrl = item.getUrl();
        // The views are filled from the new fields before the flag is set and the dialog is shown.
        Audio86870.updateTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        Audio86870.hideRefreshProgress(activity);
        activity.showDialog(2);
    }
}
