/*
 * Connection callback that sets up Audio86878 once the playback service is bound. It stores the
 * service, refreshes the seek bar, starts the time blinker if playback is paused, and reconciles
 * playlists. If the service's playlist is empty, the activity's playlist is given to it. If the
 * service holds a non-empty playlist that matches, the activity adopts it. A pending sync then
 * starts track 0, and the shuffle and repeat indicators are refreshed from the service. Disconnect
 * only clears serviceBound.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection4 implements ServiceConnection {
    final Audio86878 audio;
    PlaybackServiceConnection4(final Audio86878 audio) { this.audio = audio; }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.audio.serviceBound = true;
        
        // Must come after audioService is assigned, since updating the seek bar relies on the
        // service reference.
        this.audio.updateSeekBar();
        
        // Only the Paused state starts the blinker; in any other state it is not started here.
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            this.audio.timeBlinker.start();
        }
        
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // Service already holds a playlist - adopt it if it matches ours
                if (this.audio.playlist.matches(servicePlaylist)) {
                    // Replacing the field, and setting it on the adapter, makes the activity and
                    // its list work on the same object the service uses.
                    this.audio.playlist = servicePlaylist;
                    this.audio.audioService.refresh();
                    // Auto-play is turned off in both branches, so binding on its own never starts
                    // playback.
                    this.audio.audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // Service has no playlist - hand ours over
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refresh();
                this.audio.audioService.setAutoPlay(false);
            }
            
            // A pending sync starts the first track and is then cleared.
            if (this.audio.needsPlaylistSync) {
                this.audio.playTrack(0);
                this.audio.needsPlaylistSync = false;
            }
        }
        
        // Indicators are refreshed even when there is no activity playlist, because they read the
        // modes from the activity.
        this.audio.updateShuffleIndicator(this.audio.getShuffleMode());
        this.audio.updateRepeatIndicator(this.audio.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        this.audio.serviceBound = false;
    }
}
