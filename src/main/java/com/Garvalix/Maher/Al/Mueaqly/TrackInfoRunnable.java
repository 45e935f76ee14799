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
     * Shows the info dialog with only the item's title and description; every other field is forced
     * empty. Here the task is cleared before the fields are set.
     */
    public final void run()
    {
        player.removeDialog(3);
        player.trackInfoItem = null;
        player.trackInfoTask = null;
        player.trackInfoTitle = item.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
