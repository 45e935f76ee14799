/*
 * Finishes connecting the activity to the playback service. It stores the service, sets
 * serviceConnected, updates the seek bar and playback display, and restores the paused UI when the
 * service is paused. It then reconciles the two playlists and applies any sync flagged by
 * pendingSync, and onConnectionFinished runs last even when the activity has no playlist.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionAlt implements ServiceConnection {
    final Audio86870 activity;

    PlaybackServiceConnectionAlt(Audio86870 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceConnected = true;
        activity.updateSeekBar();
        Audio86870.refreshPlaybackState();
        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio86870.resumePlaybackUi(activity);
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlistCopy = activity.audioService.getPlaylist();
            // A non-empty service playlist takes precedence, and the activity adopts it and
            // rebinds the adapter only when differsFrom reports a difference. A missing or empty
            // one is replaced by the activity's playlist, which is then refreshed and given the
            // playlist id.
            if (playlistCopy != null && playlistCopy.size() != 0) {
                if (activity.playlist.differsFrom(playlistCopy)) {
                    activity.playlist = playlistCopy;
                    activity.audioService.refreshPlaylist();
                    activity.audioService.setPlaylistId(Audio86870.getPlaylistId());
                    Audio86870.getPlaylistId();
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter) activity.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(playlistCopy);
                    }
                }
            } else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.setPlaylistId(Audio86870.getPlaylistId());
            }
            Audio86870.getPlaylistId();
            // applyPendingSync must run before finishPendingSync, and both run only after the
            // playlists agree.
            if (activity.pendingSync) {
                Audio86870.applyPendingSync(activity);
                Audio86870.finishPendingSync(activity);
            }
        }
        Audio86870.onConnectionFinished(activity);
    }

    /**
     * Only the flag is cleared; audioService keeps its last reference.
     */
    public final void onServiceDisconnected(ComponentName className) {
        activity.serviceConnected = false;
    }
}
