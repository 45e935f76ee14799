package com.Garvalix.Maher.Al.Mueaqly;

/**
 * Builds the track info text for a stream from StreamInfo2 and shows dialog 2 in place of dialog
 * 3.
 */
final class MetadataCallback3 implements StreamInfoListener2 {
    final Audio86888 audio;
    final /* synthetic */ AudioItem item;

    MetadataCallback3(Audio86888 audio2, AudioItem audioItem) {
        audio = audio2;
        item = audioItem;
    }

    public void onMetadata(StreamInfo2 info) {
        audio.removeDialog(3);
        Audio86888.access$4400(audio);
        // A null result and the StreamInfo2.empty() instance both fall back to the bare title with
        // no stream details.
        if (info == null || info == StreamInfo2.empty()) {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        } else {
            // Uses the platform line separator. A non-empty stream name follows one blank line,
            // for example "Title\n\nName".
            String newline = System.getProperty("line.separator");
            if (info.getName().length() > 0) {
                audio.trackInfoTitle = item.getTitle() + newline + newline + info.getName();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            // Five lines: status, where any non-zero value counts as online, then current of total
            // listeners, peak listeners, max listeners and bitrate.
            audio.trackInfoShoutcast = audio.getString(info.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newline
                    + audio.getString(R.string.metadata_current_listeners, Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getTotalListeners())) + newline
                    + audio.getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())) + newline
                    + audio.getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())) + newline
                    + audio.getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate()));
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoUrl = item.getUrl();
        Audio86888.access$4800(audio);
        audio.showingTrackInfo = true;
        Audio86888.access$5100(audio);
        audio.showDialog(2);
    }

}
