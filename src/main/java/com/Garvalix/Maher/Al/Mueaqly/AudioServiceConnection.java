package com.Garvalix.Maher.Al.Mueaqly;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Syncs the activity with AudioService once bound: shared playlist, seek bar and paused-state
 * display.
 */
final class AudioServiceConnection implements ServiceConnection {
    final Audio86865 audioActivity;

    AudioServiceConnection(Audio86865 audioactivity) {
        this.audioActivity = audioactivity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder iservice) {
        // Assumes the service returns a ServiceBinder.
        this.audioActivity.audioService = (AudioService) ((ServiceBinder) iservice).getService();
        this.audioActivity.serviceBound = true;
        this.audioActivity.updateSeekBar();
        Audio86865.access$3900();
        if (this.audioActivity.audioService.getPlayerState() == PlayerState.Paused) {
            Audio86865.access$6400(this.audioActivity);
        }
        if (!(this.audioActivity.playlist == null || this.audioActivity.audioService == null)) {
            Playlist p = this.audioActivity.audioService.getPlaylist();
            // A service with no playlist, or an empty one, takes the activity's playlist.
            if (p == null || p.getItemCount() == 0) {
                this.audioActivity.audioService.setPlaylist(this.audioActivity.playlist);
                this.audioActivity.audioService.preparePlaylist();
                this.audioActivity.audioService.applyPlaybackSetting(Audio86865.access$4600());
            } else if (this.audioActivity.playlist.matches(p)) {
                this.audioActivity.playlist = p;
                this.audioActivity.audioService.preparePlaylist();
                this.audioActivity.audioService.applyPlaybackSetting(Audio86865.access$4600());
                Audio86865.access$4600();
                PlaylistAdapter adapter = (PlaylistAdapter) this.audioActivity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(p);
                }
            }
            Audio86865.access$4600();
            if (this.audioActivity.needsRefresh) {
                Audio86865.access$7200(this.audioActivity);
                Audio86865.access$7300(this.audioActivity);
            }
        }
        Audio86865.access$6700(this.audioActivity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // Only the bound flag is cleared; the audioService reference stays set.
        this.audioActivity.serviceBound = false;
    }
}
