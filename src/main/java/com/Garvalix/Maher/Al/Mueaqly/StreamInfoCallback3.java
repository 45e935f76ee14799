/*
 * Builds the Audio86886 track-info fields from stream metadata and opens dialog 2. With metadata,
 * the title gains the song title and the shoutcast text lists status, listener counts and bitrate;
 * with null or StreamInfo2.empty(), only the item title and description are kept. Artist, album
 * and year are always cleared.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class StreamInfoCallback3 implements StreamInfoListener2 {

    StreamInfoCallback3(Audio86886 audio, AudioItem audioitem)
    {
        this.audio = audio;
        item = audioitem;
    }

    @Override
    public final void onMetadataLoaded(StreamInfo2 streaminfo2)
    {
        audio.removeDialog(3);
        audio.gettingTrackItem = null;
        // The empty() check compares by reference, so only that exact instance counts as having no
        // metadata.
        if(streaminfo2 != null && streaminfo2 != StreamInfo2.empty())
        {
            String s = System.getProperty("line.separator");
            // Example: item title "Radio" and song "Song" give "Radio", a blank line, then "Song",
            // since two separators are joined.
            if(streaminfo2.getSongTitle().length() > 0)
                audio.trackInfoTitle = item.getTitle() + s + s + streaminfo2.getSongTitle();
            else
                audio.trackInfoTitle = item.getTitle();
            Object aobj[] = new Object[2];
            aobj[0] = Integer.valueOf(streaminfo2.getCurrentListeners());
            aobj[1] = Integer.valueOf(streaminfo2.getUniqueListeners());
            // Status 0 picks the offline string and any other value the online one; each of the
            // four formatted lines after it follows a line separator.
            audio.trackInfoShoutcast = (new StringBuilder()).append(streaminfo2.getStatus() != 0 ? audio.getString(R.string.metadata_status_online) : audio.getString(R.string.metadata_status_offline)).append(s).append(audio.getString(R.string.metadata_current_listeners, aobj)).append(s).append(audio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(streaminfo2.getPeakListeners())
            })).append(s).append(audio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(streaminfo2.getMaxListeners())
            })).append(s).append(audio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(streaminfo2.getBitrate())
            })).toString();
        } else
        {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.loadTask = null;
        audio.showDialog(2);
    }

    final Audio86886 audio;
    final AudioItem item;
}
