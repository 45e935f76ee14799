/*
 * Binds an Audio86887 activity to the playback service: when the binder arrives it stores the
 * service, marks the activity bound, refreshes the seek bar and reconciles the two playlists, then
 * redraws the shuffle and repeat indicators. On disconnect only the bound flag is cleared, and
 * audioService keeps its last reference.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3 implements ServiceConnection {
    final Audio86887 audio;

    AudioServiceConnection3(Audio86887 activity) {
        audio = activity;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        AudioService audio_service;
        // The binder is cast to ServiceBinder and its service to AudioService, so a binder of any
        // other type throws ClassCastException.
        audio_service = (AudioService) ((ServiceBinder) service).getService();
        audio.audioService = audio_service;
        audio.serviceBound = true;
        audio.updateSeekBar();
        // A service that is already paused when the connection forms starts timeBlinker.
        if (audio.audioService.getState() == PlayerState.Paused) {
            audio.timeBlinker.start();
        }
        // audioService has already been dereferenced by getState, so in practice only a null
        // activity playlist skips the sync.
        if (audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            // A non-empty service playlist is adopted only when matches returns true. Otherwise
            // the activity's playlist is pushed into the service.
            if (playlist != null && playlist.size() != 0) {
                if (audio.playlist.matches(playlist)) {
                    audio.playlist = playlist;
                    audio.audioService.refresh();
                    audio.audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setAutoPlay(false);
            }
            // needsPlaylistSync only takes effect when the activity has a playlist.
            if (audio.needsPlaylistSync) {
                // Playback starts from the first entry, then the flag is cleared so a later
                // reconnect does not restart it.
                audio.playTrack(0);
                audio.needsPlaylistSync = false;
            }
        }
        audio.updateShuffleIndicator(audio.getShuffleMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    public final void onServiceDisconnected(ComponentName className) {
        audio.serviceBound = false;
    }
}
