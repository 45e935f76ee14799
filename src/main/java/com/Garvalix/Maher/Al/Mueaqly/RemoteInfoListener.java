/*
 * Stream-metadata callback that closes dialog 3 and builds the track-info fields for dialog 2.
 * When stream info is present, the title gains the current song and a multi-line status block is
 * composed. Otherwise only the item's title is used. Artist, album and year are always blanked,
 * and the description comes from the item.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class RemoteInfoListener implements StreamInfoListener2 {
    final Audio86871 activity;
    final AudioItem item;
    
    RemoteInfoListener(Audio86871 audio86871, AudioItem audioItem) {
        super();
        activity = audio86871;
        item = audioItem;
    }
    
    @Override
    public final void onMetadataLoaded(StreamInfo2 streamInfo) {
        int dialogId = 3;
        activity.removeDialog(dialogId);
        Audio86871.access$4400(activity);
        // Both null and the StreamInfo2.empty() instance, compared by reference, fall to the
        // plain-title branch.
        if (streamInfo != null && streamInfo != StreamInfo2.empty()) {
            String separator = System.getProperty("line.separator");
            if (streamInfo.getSongTitle().length() > 0) {
                // The song title follows a blank line. For example, a station titled Radio with
                // song Tune gives Radio, an empty line, then Tune.
                activity.trackInfoTitle = item.getTitle() + separator + separator + streamInfo.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            // Builds five lines joined by the separator, with none after the last. The first reads
            // online when the status is non-zero and offline otherwise. The rest show current with
            // unique listeners, then peak, maximum and bitrate.
            activity.trackInfoShoutcast = new StringBuilder()
                    .append(streamInfo.getStatus() != 0 ? activity.getString(R.string.metadata_status_online)
                    : activity.getString(R.string.metadata_status_offline)).append(separator)
                    .append(activity.getString(R.string.metadata_current_listeners, Integer.valueOf(streamInfo.getCurrentListeners()),
                    Integer.valueOf(streamInfo.getUniqueListeners()))).append(separator)
                    .append(activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamInfo.getPeakListeners()))).append(separator)
                    .append(activity.getString(R.string.metadata_max_listeners, Integer.valueOf(streamInfo.getMaxListeners()))).append(separator)
                    .append(activity.getString(R.string.metadata_bitrate, Integer.valueOf(streamInfo.getBitrate()))).toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        Audio86871.access$4800(activity);
        activity.showingTrackInfo = true;
        Audio86871.access$5100(activity);
        activity.showDialog(2);
    }
}
