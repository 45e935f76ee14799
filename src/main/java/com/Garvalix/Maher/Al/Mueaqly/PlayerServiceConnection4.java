package com.Garvalix.Maher.Al.Mueaqly;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection4 implements ServiceConnection {

    PlayerServiceConnection4(Audio86885 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder; any other binder throws ClassCastException here.
        audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audio.serviceConnected = true;
        audio.updateSeekBar();
        Audio86885.refreshPlayerState();
        if(audio.audioService.getState() == PlayerState.Paused)
            audio.showPausedState();
        if(audio.playlist != null && audio.audioService != null)
        {
            Playlist playlist = audio.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by this screen's playlist.
            // Otherwise, when update() returns true, the service's playlist replaces ours and the
            // adapter is switched to it.
            if(playlist == null || playlist.size() == 0)
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reload();
                audio.audioService.setPlayMode(Audio86885.getPlayMode());
            } else
            if(audio.playlist.update(playlist))
            {
                audio.playlist = playlist;
                audio.audioService.reload();
                audio.audioService.setPlayMode(Audio86885.getPlayMode());
                Audio86885.getPlayMode();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            Audio86885.getPlayMode();
            // Pending play order and repeat mode are applied only after the playlist has been
            // settled.
            if(audio.pendingSync)
            {
                audio.applyPlayOrder();
                audio.applyRepeatMode();
            }
        }
        audio.updateControls();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared; audioService keeps its last reference.
        audio.serviceConnected = false;
    }

    final Audio86885 audio;
}
