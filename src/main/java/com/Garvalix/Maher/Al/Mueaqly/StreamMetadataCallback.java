/*
 * Turns a stream status lookup into Audio86866's track-info fields and opens dialog 2. With real
 * data, the song title goes under the item title, and a status block lists online state, listener
 * counts, peak, maximum and bitrate. With null or the empty instance, only the item title is used.
 * Artist, album and year are blank on both paths.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class StreamMetadataCallback implements StreamInfoListener2 {
    final Audio86866 activity;
    final AudioItem item;

    StreamMetadataCallback(Audio86866 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onMetadataLoaded(StreamInfo2 info) {
        activity.removeDialog(3);
        Audio86866.resetTrackInfo(activity);

        // Both null and the StreamInfo2.empty() instance count as no data; the second check
        // compares by reference.
        if (info != null && info != StreamInfo2.empty()) {
            String lineSep = System.getProperty("line.separator");
            // For example, item title A and song title B give A, two line separators, then B,
            // while an empty song title leaves just A.
            if (info.getSongTitle().length() > 0) {
                activity.trackInfoTitle = new StringBuilder()
                    .append(item.getTitle())
                    .append(lineSep).append(lineSep)
                    .append(info.getSongTitle())
                    .toString();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }

            StringBuilder sb = new StringBuilder();
            // Any nonzero status reads as online, and only 0 reads as offline.
            String status = info.getStatus() != 0
                ? activity.getString(R.string.metadata_status_online)
                : activity.getString(R.string.metadata_status_offline);
            sb.append(status).append(lineSep);
            sb.append(activity.getString(R.string.metadata_current_listeners,
                new Object[]{Integer.valueOf(info.getCurrentListeners()),
                    Integer.valueOf(info.getUniqueListeners())}))
              .append(lineSep);
            sb.append(activity.getString(R.string.metadata_peak_listeners,
                new Object[]{Integer.valueOf(info.getPeakListeners())}))
              .append(lineSep);
            sb.append(activity.getString(R.string.metadata_max_listeners,
                new Object[]{Integer.valueOf(info.getMaxListeners())}))
              .append(lineSep);
            // The bitrate line has no trailing separator, so the block does not end with an empty
            // line.
            sb.append(activity.getString(R.string.metadata_bitrate,
                new Object[]{Integer.valueOf(info.getBitrate())}));
            activity.trackInfoShoutcast = sb.toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        Audio86866.updateTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        Audio86866.clearTrackInfoLoader(activity);
        activity.showDialog(2);
    }
}
