package com.Garvalix.Maher.Al.Mueaqly;

final class TrackInfoCallback2 implements TrackInfoListener2
{

    private final Audio86873 player;
    private final AudioItem item;

    TrackInfoCallback2(final Audio86873 player, final AudioItem item)
    {
        this.player = player;
        this.item = item;
    }

    /**
     * trackInfo may be null; then artist, album and year become empty strings, while title and
     * description still come from the item. Old fields are cleared first and filled in afterwards. Dialog 3 is
     * removed before dialog 2 is shown.
     */
    public final void onTrackInfo(final TrackInfo trackInfo)
    {
        player.removeDialog(3);
        player.trackInfoItem = null;

        player.trackInfoTitle = item.getTitle();
        if (trackInfo != null)
        {
            player.trackInfoArtist = trackInfo.getArtist();
            player.trackInfoAlbum = trackInfo.getAlbum();
            player.trackInfoYear = trackInfo.getYear();
        } else
        {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.trackInfoTask = null;
        player.showDialog(2);
    }
}
