package com.Garvalix.Maher.Al.Mueaqly;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound playback service and reconciles its playlist with this screen's.
 */
final class PlaybackServiceConnection5 implements ServiceConnection {
    final Audio86879 owner;

    PlaybackServiceConnection5(final Audio86879 audio) {
        owner = audio;
    }

    @Override
    public final void onServiceConnected(final ComponentName cn,
                                         final IBinder binder) {
        // Assumes the binder is a ServiceBinder. Any other type throws ClassCastException.
        owner.audioService = (AudioService) ((ServiceBinder) binder)
                .getService();
        owner.serviceBound = true;
        owner.updateSeekBar();

        // If the service is paused, show appropriate UI state
        if (owner.audioService.getState() == PlayerState.Paused) {
            owner.stopTimeBlink();
        }

        // Sync playlist state with the running service
        if (owner.playlist != null && owner.audioService != null) {
            final Playlist servicePlaylist = owner.audioService.getPlaylist();

            // A service with no playlist, or an empty one, takes this screen's playlist, with auto
            // play off.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                // Service has no playlist - send ours
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.refresh();
                owner.audioService.setAutoPlay(false);
            } else if (owner.playlist.matches(servicePlaylist)) {
                // The same playlist with the same tracks - take the service's copy
                owner.playlist = servicePlaylist;
                owner.audioService.refresh();
                owner.audioService.setAutoPlay(false);
                owner.saveListPosition();

                // Update the existing adapter with the new playlist data
                final PlaylistAdapter adapter =
                        (PlaylistAdapter) owner.getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            owner.saveListPosition();

            // Start the first track if that was asked for
            if (owner.autoPlayPending) {
                owner.playTrack(0);
                owner.autoPlayPending = false;
            }
        }

        owner.updateIndicators();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName cn) {
        // Only the flag is cleared. audioService keeps its last reference.
        owner.serviceBound = false;
    }
}
