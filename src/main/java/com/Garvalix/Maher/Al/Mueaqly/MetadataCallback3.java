/*
 * Turns stream metadata for one AudioItem into the track info dialog: it removes dialog 3, fills
 * the activity's trackInfo fields from the item and the metadata, then shows dialog 2. A null or
 * empty result keeps just the item title and leaves no status text. Artist, album and year are
 * blanked on every call.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class MetadataCallback3 implements StreamInfoListener2 {
    final Audio86887 audio;
    final /* synthetic */ AudioItem item;

    MetadataCallback3(Audio86887 audio2, AudioItem audioItem) {
        audio = audio2;
        item = audioItem;
    }

    public void onMetadataLoaded(StreamInfo2 info) {
        audio.removeDialog(3);
        audio.pendingTrackItem = null;
        // The empty check compares identity with StreamInfo2.empty(), so only that exact instance,
        // or null, takes the title-only path.
        if (info == null || info == StreamInfo2.empty()) {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        } else {
            // Uses the platform line separator. A non-empty song title follows one blank line,
            // for example "Title\n\nSong".
            String newline = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                audio.trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            // Five lines: status, where any non-zero value counts as online, then current and unique
            // listeners, peak listeners, max listeners and bitrate.
            audio.trackInfoShoutcast = audio.getString(info.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newline
                    + audio.getString(R.string.metadata_current_listeners, Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())) + newline
                    + audio.getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())) + newline
                    + audio.getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())) + newline
                    + audio.getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate()));
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        // The scroll position resets to the top for the new dialog, and trackInfoTask is cleared
        // because the request has finished.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.trackInfoTask = null;
        audio.showDialog(2);
    }

}
