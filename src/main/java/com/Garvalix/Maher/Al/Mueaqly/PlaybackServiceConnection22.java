package com.Garvalix.Maher.Al.Mueaqly;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound playback service and reconciles its playlist with this screen's.
 */
final class PlaybackServiceConnection22 implements ServiceConnection {
    final Audio86880 owner;

    PlaybackServiceConnection22(final Audio86880 audio) {
        owner = audio;
    }

    @Override
    public final void onServiceConnected(final ComponentName cn,
                                         final IBinder binder) {
        // Assumes the binder is a ServiceBinder. Any other type throws ClassCastException.
        owner.audioService = (AudioService) ((ServiceBinder) binder)
                .getService();
        owner.serviceBound = true;
        owner.refreshPlaybackUi();

        // If the service is paused, show appropriate UI state
        if (owner.audioService.getState() == PlayerState.Paused) {
            owner.timeBlinker.start();
        }

        // Sync playlist state with the running service
        if (owner.playlist != null && owner.audioService != null) {
            final Playlist servicePlaylist = owner.audioService.getPlaylist();

            // A service with no playlist, or an empty one, takes this screen's playlist.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                // Service has no playlist - send ours
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.refresh();
                owner.audioService.setAutoPlay(false);
            } else if (owner.playlist.matches(servicePlaylist)) {
                // Playlists match - share the service's copy
                owner.playlist = servicePlaylist;
                owner.audioService.refresh();
                owner.audioService.setAutoPlay(false);

                // Update the existing adapter with the new playlist data
                final PlaylistAdapter adapter =
                        (PlaylistAdapter) owner.getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            // Restore saved position if applicable
            if (owner.needsPositionRestore) {
                owner.playTrackAt(0);
                owner.needsPositionRestore = false;
            }
        }

        owner.updateShuffleIndicator(owner.getShuffleMode());
        owner.updateRepeatIndicator(owner.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(final ComponentName cn) {
        // Only the flag is cleared. audioService keeps its last reference.
        owner.serviceBound = false;
    }
}
