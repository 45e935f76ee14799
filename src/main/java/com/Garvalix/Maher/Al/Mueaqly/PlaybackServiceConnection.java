/*
 * Binds Audio86867 to AudioService and reconciles the two playlists. A service with no playlist
 * receives the activity's. A service playlist that matches the activity's replaces the activity's
 * instance and is pushed into the list adapter. In both cases the service is refreshed and
 * autoplay is set from access$4600. A pending resume then runs access$7200 and access$7300, and
 * disconnect only clears serviceBound.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
    final /* synthetic */ Audio86867 activity;

    PlaybackServiceConnection(Audio86867 audioPlaylistActivity) {
        this.activity = audioPlaylistActivity;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.activity.service = (AudioService) ((ServiceBinder) service).getService();
        this.activity.serviceBound = true;
        this.activity.onServiceBound();
        Audio86867.access$3900();
        // A paused service triggers access$6400 before any playlist reconciliation.
        if (this.activity.service.getState() == PlayerState.Paused) {
            Audio86867.access$6400(this.activity);
        }
        if (!(this.activity.playlist == null || this.activity.service == null)) {
            Playlist servicePlaylist = this.activity.service.getPlaylist();
            // A null or empty service playlist is treated alike. If the service's playlist neither
            // is empty nor matches, neither branch runs and the service is not refreshed.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.activity.service.setPlaylist(this.activity.playlist);
                this.activity.service.refresh();
                this.activity.service.setAutoPlay(Audio86867.access$4600());
            } else if (this.activity.playlist.matches(servicePlaylist)) {
                // After this, the activity and the service hold the same playlist object, so the
                // service's later changes to it are visible here.
                this.activity.playlist = servicePlaylist;
                this.activity.service.refresh();
                this.activity.service.setAutoPlay(Audio86867.access$4600());
                Audio86867.access$4600();
                PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            Audio86867.access$4600();
            if (this.activity.resumeRequested) {
                Audio86867.access$7200(this.activity);
                Audio86867.access$7300(this.activity);
            }
        }
        // Runs on every connection, even when there is no playlist to reconcile.
        Audio86867.access$6700(this.activity);
    }

    public final void onServiceDisconnected(ComponentName className) {
        this.activity.serviceBound = false;
    }
}
