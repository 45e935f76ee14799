/*
 * Does for Audio86877 the same playback-service binding as PlaybackServiceConnection3. On connect
 * it stores the service, updates the seek bar and aligns playlists. The activity adopts a matching
 * non-empty service playlist, or hands its own to a service that has none or an empty one. When
 * playlistPending is set, access$7200 then access$7300 follow. Disconnect only resets
 * serviceConnected.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionAlt2 implements ServiceConnection {
    final Audio86877 activity;

    PlaybackServiceConnectionAlt2(Audio86877 act) {
        this.activity = act;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.activity.serviceConnected = true;
        this.activity.refreshSeekBar();
        Audio86877.access$3900();
        // Only a Paused player state leads to access$6400 here.
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            Audio86877.access$6400(this.activity);
        }

        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist polled = this.activity.audioService.getPlaylist();
            // If the service's non-empty playlist fails matches(), neither side is replaced and
            // the adapter keeps its playlist.
            if (polled != null && polled.size() != 0) {
                if (this.activity.playlist.matches(polled)) {
                    // Taking the service's object means the activity and the adapter then refer to
                    // the same instance the service uses.
                    this.activity.playlist = polled;
                    this.activity.audioService.refresh();
                    this.activity.audioService.setAutoPlay(Audio86877.access$4600());
                    Audio86877.access$4600();
                    PlaylistAdapter pa = (PlaylistAdapter) this.activity.getListAdapter();
                    if (pa != null) {
                        pa.setPlaylist(polled);
                    }
                }
            } else {
                // Reached when the service playlist is null or has size 0; the activity's playlist
                // becomes the service's.
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setAutoPlay(Audio86877.access$4600());
            }

            Audio86877.access$4600();
            // The pending work follows the reconciliation, so it sees whichever playlist was
            // settled on above.
            if (this.activity.playlistPending) {
                Audio86877.access$7200(this.activity);
                Audio86877.access$7300(this.activity);
            }
        }

        Audio86877.access$6700(this.activity);
    }

    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag changes; audioService still references the old service object.
        this.activity.serviceConnected = false;
    }
}
