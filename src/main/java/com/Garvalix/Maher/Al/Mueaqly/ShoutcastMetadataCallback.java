/*
 * Handles stream metadata for one item. It swaps dialog 3 for dialog 2 and fills the owner's
 * track-info fields. A missing result gives a title-only view. Otherwise the song title is added
 * and a five-line status summary is built.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class ShoutcastMetadataCallback implements StreamInfoListener2 {
    final Audio86880 owner;
    final AudioItem item;

    ShoutcastMetadataCallback(final Audio86880 a, final AudioItem i) {
        owner = a;
        item = i;
    }

    @Override
    public final void onMetadataLoaded(StreamInfo2 si) {
        owner.removeDialog(3);
        owner.infoTask = null;

        // The empty instance is compared by reference, so only that shared object counts as no
        // metadata.
        if ((si == null) || (si == StreamInfo2.empty())) {
            // Metadata unavailable - fallback to item title
            owner.trackInfoTitle = item.getTitle();
            owner.trackInfoShoutcast = "";
        } else {
            // Uses the platform line separator. Title and song title are split by one blank line,
            // e.g. "Title\n\nSong" where it is "\n".
            final String n = System.getProperty("line.separator");

            if (si.getSongTitle().length() > 0) {
                owner.trackInfoTitle = item.getTitle() + n + n + si.getSongTitle();
            } else {
                owner.trackInfoTitle = item.getTitle();
            }

            // Status 0 reads as offline and anything else as online. It is followed by current
            // with unique listeners, peak, maximum and bitrate, one per line, with no trailing
            // separator.
            owner.trackInfoShoutcast =
                    (si.getStatus() == 0 ? owner.getString(R.string.metadata_status_offline)
                            : owner.getString(R.string.metadata_status_online)) + n
                            + owner.getString(R.string.metadata_current_listeners,
                            si.getCurrentListeners(),
                            si.getUniqueListeners()) + n
                            + owner.getString(R.string.metadata_peak_listeners,
                            si.getPeakListeners()) + n
                            + owner.getString(R.string.metadata_max_listeners,
                            si.getMaxListeners()) + n
                            + owner.getString(R.string.metadata_bitrate, si.getBitrate());
        }

        // Streams give no artist, album or year, so these are cleared, which also drops leftovers
        // from an earlier item.
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoDescription = item.getDescription();

        // Reset so the dialog opens at the top.
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.gettingTrackItem = null;
        owner.showDialog(2);
    }
}
