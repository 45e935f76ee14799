/*
 * Does for Audio86877 what StreamInfoListener does for Audio86876. It builds track-info text from
 * stream metadata or falls back to the item title, clears artist, album and year, and opens dialog
 * 2. The item description is stored in trackInfoDescription here.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class StreamInfoListenerAlt implements StreamInfoListener2 {
    final Audio86877 activity;
    final AudioItem item;

    StreamInfoListenerAlt(Audio86877 act, AudioItem i) {
        this.activity = act;
        this.item = i;
    }

    @Override
    public final void onMetadataLoaded(StreamInfo2 si) {
        this.activity.removeDialog(3);
        this.activity.cancelLoadTask();

        // empty() is matched by reference, so only that instance is treated as missing metadata.
        if (si != null && si != StreamInfo2.empty()) {
            String newline = System.getProperty("line.separator");

            // A non-empty song title is placed after a blank line: item Radio with song Live
            // yields Radio, an empty line, then Live.
            if (si.getSongTitle().length() > 0) {
                this.activity.trackInfoTitle = this.item.getTitle() + newline + newline + si.getSongTitle();
            } else {
                this.activity.trackInfoTitle = this.item.getTitle();
            }

            // Nonzero status means online and zero means offline. The int counts are autoboxed
            // into getString's varargs, one formatted line each.
            this.activity.trackInfoShoutcast =
                    (si.getStatus() != 0 ? this.activity.getString(R.string.metadata_status_online) : this.activity.getString(R.string.metadata_status_offline)) + newline +
                            this.activity.getString(R.string.metadata_current_listeners, si.getCurrentListeners(), si.getUniqueListeners()) + newline +
                            this.activity.getString(R.string.metadata_peak_listeners, si.getPeakListeners()) + newline +
                            this.activity.getString(R.string.metadata_max_listeners, si.getMaxListeners()) + newline +
                            this.activity.getString(R.string.metadata_bitrate, si.getBitrate());
        } else {
            this.activity.trackInfoTitle = this.item.getTitle();
            this.activity.trackInfoShoutcast = "";
        }

        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        // Unlike StreamInfoListener, which writes trackInfoLink, this class writes
        // trackInfoDescription.
        this.activity.trackInfoDescription = this.item.getDescription();

        this.activity.updateTrackInfoTextView();

        this.activity.showingTrackInfo = true;
        Audio86877.access$5100(this.activity);
        this.activity.showDialog(2);
    }
}
