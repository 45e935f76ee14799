/*
 * Turns the stream details for one audio item into the text of the activity's track-info dialog.
 * When the lookup finishes, it removes the loading dialog, clears the pending item, fills the
 * activity's trackInfo fields from the item and the stream data, and then opens the info dialog.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class MetadataCallback implements StreamInfoListener2 {
    final Audio86865 audioActivity;
    final AudioItem audioItem;

    MetadataCallback(Audio86865 activity, AudioItem audioItem) {
        this.audioActivity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onMetadataLoaded(StreamInfo2 streamInfo) {
        // The item's dialog is removed and its pending item cleared before the fields are filled,
        // so the wait state ends on both result paths.
        this.audioActivity.removeDialog(3);
        this.audioActivity.pendingItem = null;
        // The result is compared with StreamInfo2.empty() by reference, so only the instance that
        // empty() returns counts as empty. That case and a null result both show just the item
        // title and no stream status.
        if (streamInfo == null || streamInfo == StreamInfo2.empty()) {
            this.audioActivity.trackInfoTitle = this.audioItem.getTitle();
            this.audioActivity.trackInfoShoutcast = "";
        } else {
            String lineSeparator = System.getProperty("line.separator");
            // With a song title, the text is the item title, two line separators, then the song.
            // For example, "Radio X" and "Song Y" give "Radio X", a blank line, then "Song Y".
            if (streamInfo.getSongTitle().length() > 0) {
                Audio86865 audioActivity = this.audioActivity;
                StringBuilder sb = new StringBuilder();
                sb.append(this.audioItem.getTitle());
                sb.append(lineSeparator);
                sb.append(lineSeparator);
                sb.append(streamInfo.getSongTitle());
                audioActivity.trackInfoTitle = sb.toString();
            } else {
                this.audioActivity.trackInfoTitle = this.audioItem.getTitle();
            }
            // Builds five lines joined by the system line separator. They are online or offline
            // (online for any nonzero status), current and unique listeners, peak listeners,
            // maximum listeners and bitrate, each formatted from a string resource.
            this.audioActivity.trackInfoShoutcast = new StringBuilder().append(streamInfo.getStatus() != 0 ? this.audioActivity.getString(R.string.metadata_status_online) : this.audioActivity.getString(R.string.metadata_status_offline)).append(lineSeparator).append(this.audioActivity.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners())})).append(lineSeparator).append(this.audioActivity.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(streamInfo.getPeakListeners())})).append(lineSeparator).append(this.audioActivity.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(streamInfo.getMaxListeners())})).append(lineSeparator).append(this.audioActivity.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(streamInfo.getBitrate())})).toString();
        }
        // Artist, album and year are cleared on both paths, so values left from an earlier track
        // do not show in this dialog.
        this.audioActivity.trackInfoArtist = "";
        this.audioActivity.trackInfoAlbum = "";
        this.audioActivity.trackInfoYear = "";
        this.audioActivity.trackInfoDescription = this.audioItem.getDescription();
        // The scroll position is reset to the top, the dialog is marked as showing, and the
        // finished loader is dropped before the dialog opens.
        this.audioActivity.trackInfoScrollY = 0;
        this.audioActivity.showingTrackInfo = true;
        this.audioActivity.trackInfoLoader = null;
        this.audioActivity.showDialog(2);
    }
}
