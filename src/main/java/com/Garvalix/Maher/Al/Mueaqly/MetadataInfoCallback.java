/*
 * Receives stream metadata for an AudioItem in Audio86875 and shows it in dialog 2. It removes
 * dialog 3 and clears trackInfoItem. When there is no data it uses only the item's title;
 * otherwise it appends the song title and builds a multi-line status block from the listener
 * counts and bitrate. Artist, album and year are blanked in every case, the description comes from
 * the item, and loadTask is cleared before the dialog opens.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class MetadataInfoCallback implements StreamInfoListener2 {
    final Audio86875 activity;
    final AudioItem item;

    MetadataInfoCallback(Audio86875 audio, AudioItem audioItem) {
        activity = audio;
        item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(StreamInfo2 res) {
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        // The test against StreamInfo2.empty() is a reference comparison, so only that exact
        // instance counts as having no data, along with null.
        if (res == null || res == StreamInfo2.empty()) {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        } else {
            // The platform line separator joins every part, and the song title sits after a blank
            // line: item "Radio X" with song "Tune" gives "Radio X", an empty line, then "Tune".
            String line = System.getProperty("line.separator");
            // An empty song title leaves just the item title.
            if (res.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + line + line + res.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            int online = res.getStatus();
            int currentListeners = res.getCurrentListeners();
            int uniqueListeners = res.getUniqueListeners();
            int peakListeners = res.getPeakListeners();
            int maxListeners = res.getMaxListeners();
            int bitrate = res.getBitrate();
            // Any non-zero status reads as online and zero as offline.
            StringBuilder append = new StringBuilder().append(online != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)).append(line);
            // metadata_current_listeners takes two format arguments, current then unique
            // listeners; the peak, max and bitrate strings take one each.
            Object[] objArr = new Object[2];
            objArr[0] = Integer.valueOf(currentListeners);
            objArr[1] = Integer.valueOf(uniqueListeners);
            // Every line except the bitrate line ends with the separator, so the block reads
            // status, current and unique, peak, max, then bitrate.
            append = append.append(activity.getString(R.string.metadata_current_listeners, objArr)).append(line).append(activity.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(peakListeners)})).append(line).append(activity.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(maxListeners)})).append(line);
            Object[] objArr2 = new Object[]{Integer.valueOf(bitrate)};
            activity.trackInfoShoutcast = append.append(activity.getString(R.string.metadata_bitrate, objArr2)).toString();
        }
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.loadTask = null;
        activity.showDialog(2);
    }
}
