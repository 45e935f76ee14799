/*
 * Turns stream metadata for an item into the Audio86874 track-info fields, after removing dialog 3
 * and clearing old values, then shows dialog 2. With metadata, the title gains the stream
 * description and a multi-line status block is built. Otherwise only the title is set.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class StreamInfoCallback2 implements StreamInfoListener2
{

    private final Audio86874 player;
    private final AudioItem item;

    StreamInfoCallback2(final Audio86874 player, final AudioItem item)
    {
        this.player = player;
        this.item = item;
    }

    public final void onMetadataLoaded(final StreamInfo2 streamInfo)
    {
        player.removeDialog(3);
        Audio86874.clearTrackInfo(player);

        // The comparison with StreamInfo2.empty() is by reference.
        if (streamInfo != null && streamInfo != StreamInfo2.empty())
        {
            String ls = System.getProperty("line.separator");
            // Title and description are separated by a blank line: title "News" with description
            // "Live" gives "News", two line separators, then "Live".
            if (streamInfo.getDescription().length() > 0)
                player.trackInfoTitle = (new StringBuilder()).append(
                        item.getTitle()).append(ls).append(ls).append(
                        streamInfo.getDescription()).toString();
            else
                player.trackInfoTitle = item.getTitle();

            String currentStatus = player.getString(R.string.metadata_status_offline);
            // Any non-zero status counts as online.
            if (streamInfo.getStatus() != 0)
                currentStatus = player.getString(R.string.metadata_status_online);

            String currentListeners = player.getString(
                    R.string.metadata_current_listeners, new Object[]
                    { 
                            Integer.valueOf(streamInfo.getCurrentListeners()),
                            Integer.valueOf(streamInfo.getTotalListeners()) });

            String peakListeners = player.getString(
                    R.string.metadata_peak_listeners, new Object[]
                    { Integer.valueOf(streamInfo.getPeakListeners()) });

            String maxListeners = player.getString(
                    R.string.metadata_max_listeners, new Object[]
                    { Integer.valueOf(streamInfo.getMaxListeners()) });

            String bitrate = player.getString(R.string.metadata_bitrate, new Object[]
            { Integer.valueOf(streamInfo.getBitrate()) });
            // Five lines joined with the platform line separator: status, current and total
            // listeners, peak, maximum, bitrate.
            player.trackInfoShoutcast = new StringBuilder().append(currentStatus)
                    .append(ls).append(currentListeners).append(ls)
                    .append(peakListeners).append(ls).append(maxListeners)
                    .append(ls).append(bitrate).toString();
        }
        else
        {
            player.trackInfoTitle = item.getTitle();
            player.trackInfoShoutcast = "";
        }
        // Artist, album and year are empty in both branches; the URL always comes from the item.
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoUrl = item.getUrl();
        // showingTrackInfo is set before the dialog is prepared, and both fill and prepare run
        // before showDialog(2).
        Audio86874.fillTrackInfo(player);
        player.showingTrackInfo = true;
        Audio86874.prepareTrackInfoDialog(player);
        player.showDialog(2);
    }
}
