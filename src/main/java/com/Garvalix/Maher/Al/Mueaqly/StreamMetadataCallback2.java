/*
 * Callback for stream metadata that fills the track-info fields of Audio86878 and shows dialog 2.
 * It first removes loading dialog 3 and clears the pending item. With usable metadata, the title
 * gets the current song appended and the status text lists online state, listener counts and
 * bitrate. Otherwise only the item title is used and the status text is empty. Artist, album and
 * year are always blank for streams.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class StreamMetadataCallback2 implements StreamInfoListener2 {
    final Audio86878 audio;
    final AudioItem item;
    StreamMetadataCallback2(final Audio86878 audio, final AudioItem item) { this.audio = audio; this.item = item; }

    @Override
    public final void onMetadataLoaded(final StreamInfo2 streamInfo) {
        this.audio.removeDialog(3);
        this.audio.pendingTrackItem = null;
        // The platform line separator is used to join every line of the title and status text.
        String lineEnding = System.getProperty("line.separator");
        
        // A result equal to StreamInfo2.empty() is treated the same as null: no song line and no
        // status text.
        if (streamInfo != null && streamInfo != StreamInfo2.empty()) {
            // For item title "Radio" and song title "Song", the result is "Radio", a blank line,
            // then "Song"; an empty song title leaves just "Radio".
            if (streamInfo.getSongTitle().length() > 0) {
                this.audio.trackInfoTitle = this.item.getTitle() + lineEnding +
                    lineEnding + streamInfo.getSongTitle();
            } else {
                this.audio.trackInfoTitle = this.item.getTitle();
            }
            
            // Any non-zero status gives the online string; the result is five lines: status,
            // current and unique listeners, peak, maximum, and bitrate.
            this.audio.trackInfoShoutcast =
                (streamInfo.getStatus() != 0
                    ? this.audio.getString(R.string.metadata_status_online)
                    : this.audio.getString(R.string.metadata_status_offline))
                + lineEnding
                + this.audio.getString(R.string.metadata_current_listeners,
                    streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners())
                + lineEnding
                + this.audio.getString(R.string.metadata_peak_listeners,
                    streamInfo.getPeakListeners())
                + lineEnding
                + this.audio.getString(R.string.metadata_max_listeners,
                    streamInfo.getMaxListeners())
                + lineEnding
                + this.audio.getString(R.string.metadata_bitrate,
                    streamInfo.getBitrate());
        } else {
            this.audio.trackInfoTitle = this.item.getTitle();
            this.audio.trackInfoShoutcast = "";
        }
        
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        // The scroll offset is reset, so the restore runnables scroll the new dialog to the top.
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        // The task is cleared before the dialog is shown, so a later cancel of the loading dialog
        // finds no task to cancel.
        this.audio.trackInfoTask = null;
        this.audio.showDialog(2);
    }
}
