/*
 * Hands the Audio86873 player its AudioService once bound. It records the service, refreshes the
 * UI, reconciles the player's playlist with the service's, and then updates the indicators.
 * Disconnecting only clears the bound flag.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// 在服务连接成功后进行加载
final class PlayerServiceConnection2 implements ServiceConnection
{
    private final Audio86873 player;

    PlayerServiceConnection2(final Audio86873 player)
    {
        this.player = player;
    }

    public final void onServiceConnected(final ComponentName componentname,
            final IBinder ibinder)
    {
        player.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        player.serviceBound = true;
        player.updatePlaybackUi();
        // A paused service starts the progress updater before the playlists are reconciled.
        if (player.audioService.getState() == PlayerState.Paused)
            player.timeBlinker.start();
        if (player.playlist != null && player.audioService != null)
        {
            Playlist exoplaylist = player.audioService.getPlaylist();
            // An empty service adopts the player's playlist. A matching one replaces the player's
            // copy and the adapter's, so all three share one instance. In both cases auto-play is
            // turned off; a different non-empty playlist is left as is.
            if (exoplaylist == null || exoplaylist.size() == 0)
            {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.refresh();
                player.audioService.setAutoPlay(false);
            }
            else
            if (player.playlist.matches(exoplaylist))
            {
                player.playlist = exoplaylist;
                player.audioService.refresh();
                player.audioService.setAutoPlay(false);
                PlaylistAdapter playlistadapter = (PlaylistAdapter)player.getListAdapter();
                if (playlistadapter != null)
                {
                    playlistadapter.setPlaylist(exoplaylist);
                }
            }
            // A pending refresh starts track 0 and then clears the flag, so it happens once per
            // request.
            if (player.listNeedsRefresh)
            {
                player.playTrack(0);
                player.listNeedsRefresh = false;
            }
        }
        player.updateIndicators();
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        player.serviceBound = false;
    }
}
