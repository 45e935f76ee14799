/*
 * Takes stream metadata for one item, fills the owner's track-info fields and swaps dialog 3 for
 * dialog 2. Without metadata it uses only the item's title. Otherwise it adds the song title and
 * builds a multi-line status and listener summary.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class MetadataCallback2 implements StreamInfoListener2 {
    final Audio86879 owner;
    final AudioItem item;

    MetadataCallback2(final Audio86879 a, final AudioItem i) {
        owner = a;
        item = i;
    }

    @Override
    public final void onMetadataLoaded(StreamInfo2 info) {
        owner.removeDialog(3);
        owner.infoTask = null;

        // Null and the shared empty instance, compared by reference, both take the title-only
        // path.
        if ((info == null) || (info == StreamInfo2.empty())) {
            // Metadata unavailable - fallback to item title
            owner.trackTitle = item.getTitle();
            owner.trackShoutcast = "";
        } else {
            final String n = System.getProperty("line.separator");

            // An empty song title adds nothing, so the title never ends in blank lines.
            if (info.getSongTitle().length() > 0) {
                owner.trackTitle = item.getTitle() + n + n + info.getSongTitle();
            } else {
                owner.trackTitle = item.getTitle();
            }

            // Five lines joined by the separator, with none trailing: status (0 shows offline, any
            // other value online), current with unique listeners, peak, maximum and bitrate.
            owner.trackShoutcast =
                    (info.getStatus() == 0 ? owner.getString(R.string.metadata_status_offline)
                            : owner.getString(R.string.metadata_status_online)) + n
                            + owner.getString(R.string.metadata_current_listeners,
                            info.getCurrentListeners(),
                            info.getUniqueListeners()) + n
                            + owner.getString(R.string.metadata_peak_listeners,
                            info.getPeakListeners()) + n
                            + owner.getString(R.string.metadata_max_listeners,
                            info.getMaxListeners()) + n
                            + owner.getString(R.string.metadata_bitrate, info.getBitrate());
        }

        // Stream metadata gives no artist, album or year, so these are blanked, which also drops
        // values left from an earlier item.
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackYear = "";
        owner.trackDescription = item.getDescription();

        // Reset so the new dialog opens scrolled to the top.
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.trackInfoItem = null;
        owner.showDialog(2);
    }
}
