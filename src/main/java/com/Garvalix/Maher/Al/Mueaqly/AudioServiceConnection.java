/*
 * Connects the audio activity to the playback service. On connection it stores the service on the
 * activity, marks it bound, refreshes the seek bar and mode icons, and reconciles the activity's
 * playlist with the one the service holds. On disconnection only the bound flag is cleared, so the
 * activity's audioService field keeps its last value.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
    final Audio86865 audioActivity;

    AudioServiceConnection(Audio86865 audioactivity) {
        this.audioActivity = audioactivity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder iservice) {
        // The binder is cast to ServiceBinder and its service to AudioService, so binding this
        // connection to any other service throws ClassCastException here.
        this.audioActivity.audioService = (AudioService) ((ServiceBinder) iservice).getService();
        this.audioActivity.serviceBound = true;
        this.audioActivity.updateSeekBar();
        // A service that is already paused stops the time blink, so the display matches the paused
        // state.
        if (this.audioActivity.audioService.getState() == PlayerState.Paused) {
            this.audioActivity.stopTimeBlink();
        }
        // Reconciliation runs only when the activity has its own playlist.
        if (!(this.audioActivity.playlist == null || this.audioActivity.audioService == null)) {
            Playlist p = this.audioActivity.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by the activity's, and autoplay is
            // turned off, so handing it over does not start playback.
            if (p == null || p.size() == 0) {
                this.audioActivity.audioService.setPlaylist(this.audioActivity.playlist);
                this.audioActivity.audioService.refresh();
                this.audioActivity.audioService.setAutoPlay(false);
            } else if (this.audioActivity.playlist.matches(p)) {
                this.audioActivity.playlist = p;
                this.audioActivity.audioService.refresh();
                this.audioActivity.audioService.setAutoPlay(false);
                PlaylistAdapter adapter = (PlaylistAdapter) this.audioActivity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(p);
                }
            }
            // needsRefresh plays the first track once, then clears itself so a later reconnect
            // does not restart playback.
            if (this.audioActivity.needsRefresh) {
                this.audioActivity.playTrack(0);
                this.audioActivity.needsRefresh = false;
            }
        }
        this.audioActivity.updateModeIcons();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        this.audioActivity.serviceBound = false;
    }
}
