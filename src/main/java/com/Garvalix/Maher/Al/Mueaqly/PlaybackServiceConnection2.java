/*
 * Finishes connecting the activity to the playback service. It stores the service, sets
 * serviceConnected, updates the seek bar and playback display, and restores the paused UI when the
 * service is paused. Next it reconciles the two playlists: when the service has none, or an empty
 * one, the activity's playlist is handed to the service, refreshed and given the playlist id. A
 * sync flagged by pendingSync is applied only after the playlists agree, and onConnectionFinished
 * runs last even when the activity has no playlist.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection {
    final Audio86869 activity;

    PlaybackServiceConnection2(Audio86869 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceConnected = true;
        activity.updateSeekBar();
        Audio86869.refreshPlaybackState();
        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio86869.resumePlaybackUi(activity);
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlistCopy = activity.audioService.getPlaylist();
            // A non-empty service playlist takes precedence. When it matches, the activity adopts
            // it and rebinds the adapter.
            if (playlistCopy != null && playlistCopy.size() != 0) {
                if (activity.playlist.matches(playlistCopy)) {
                    activity.playlist = playlistCopy;
                    activity.audioService.refresh();
                    activity.audioService.setAutoPlay(Audio86869.getPlaylistId());
                    Audio86869.getPlaylistId();
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter) activity.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(playlistCopy);
                    }
                }
            } else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(Audio86869.getPlaylistId());
            }
            Audio86869.getPlaylistId();
            // applyPendingSync must run before finishPendingSync, and both run only here, so the
            // sync sees the final playlist.
            if (activity.pendingSync) {
                Audio86869.applyPendingSync(activity);
                Audio86869.finishPendingSync(activity);
            }
        }
        Audio86869.onConnectionFinished(activity);
    }

    /**
     * Only the flag is cleared; audioService keeps its last reference.
     */
    public final void onServiceDisconnected(ComponentName className) {
        activity.serviceConnected = false;
    }
}
