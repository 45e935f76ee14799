package com.Garvalix.Maher.Al.Mueaqly;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection4 implements ServiceConnection {

    PlayerServiceConnection4(Audio86886 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder; any other binder throws ClassCastException here.
        audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audio.serviceBound = true;
        audio.refreshSeekBar();
        if(audio.audioService.getState() == PlayerState.Paused)
            audio.timeBlinker.start();
        if(audio.playlist != null && audio.audioService != null)
        {
            Playlist playlist = audio.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by this screen's playlist.
            // Otherwise, when matches() returns true, the service's playlist replaces ours and the
            // adapter is switched to it.
            if(playlist == null || playlist.size() == 0)
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setAutoPlay(false);
            } else
            if(audio.playlist.matches(playlist))
            {
                audio.playlist = playlist;
                audio.audioService.refresh();
                audio.audioService.setAutoPlay(false);
                PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            // A pending first-track start runs only after the playlist has been settled, and only
            // once.
            if(audio.pendingScrollSync)
            {
                audio.playTrackAt(0);
                audio.pendingScrollSync = false;
            }
        }
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared; audioService keeps its last reference.
        audio.serviceBound = false;
    }

    final Audio86886 audio;
}
