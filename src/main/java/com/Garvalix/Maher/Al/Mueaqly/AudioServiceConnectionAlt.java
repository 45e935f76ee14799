/*
 * Connects an Audio86888 activity to the playback service: it stores the service, sets the bound
 * flag, updates the seek bar and titles, and reconciles playlists. A non-empty service playlist is
 * adopted when mergeFrom returns true, while an empty or absent one is replaced by the activity's
 * playlist. refresh21781 runs at the end of every connection, whatever the playlist outcome.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionAlt implements ServiceConnection {
    final Audio86888 audio;

    AudioServiceConnectionAlt(Audio86888 activity) {
        audio = activity;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        AudioService audio_service;

        audio_service = (AudioService) ((ServiceBinder) service).getService();
        audio.audioService = audio_service;
        audio.serviceBound = true;
        audio.updateSeekBar();
        audio.setTitlesText();
        if (audio.audioService.getState() == PlayerState.Paused) {
            // A service already paused when binding completes calls showPlayFile.
            audio.showPlayFile();
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0) {
                if (audio.playlist.mergeFrom(playlist)) {
                    audio.playlist = playlist;
                    // After adopting the service playlist, the service saves it and receives the
                    // activity's current list offset.
                    audio.audioService.save();
                    audio.audioService.setListOffset(audio.getListOffset());
                    audio.getListOffset();
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.save();
                audio.audioService.setListOffset( audio.getListOffset());
            }
            audio.getListOffset();
            // When startOnConnect is set, two Audio86888 helpers run in order once the playlists
            // agree.
            if (audio.startOnConnect) {
                Audio86888.access$7200(audio);
                Audio86888.access$7300(audio);
            }
        }
        this.audio.refresh21781();
    }

    public final void onServiceDisconnected(ComponentName className) {
        audio.serviceBound = false;
    }
}
