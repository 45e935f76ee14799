package com.Garvalix.Maher.Al.Mueaqly;

final class TrackInfoRunnable implements Runnable
{
    private final Audio86873 player;
    private final AudioItem item;

    TrackInfoRunnable(final Audio86873 player, final AudioItem item)
    {
        this.player = player;
        this.item = item;
    }

    /**
     * Shows the info dialog with only the item's title and URL; every other field is forced empty.
     * Here prepareTrackInfoDialog runs before the fields are set.
     */
    public final void run()
    {
        player.removeDialog(3);
        Audio86873.clearTrackInfo(player);
        Audio86873.prepareTrackInfoDialog(player);
        player.trackInfoTitle = item.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoUrl = item.getUrl();
        Audio86873.fillTrackInfo(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
