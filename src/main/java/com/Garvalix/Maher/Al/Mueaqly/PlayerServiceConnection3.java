/*
 * Links Audio86875 to the playback service. On connect it stores the AudioService, marks the
 * service connected, refreshes the seek bar, and stops the time blink if playback is paused. It
 * then brings the playlists in line: an empty service gets the activity's list, while a matching
 * service list replaces the activity's list and the adapter's. A pending request then plays track
 * 0, and the indicators are refreshed last.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection3 implements ServiceConnection {
    final Audio86875 activity;

    PlayerServiceConnection3(Audio86875 audio) {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        AudioService service = (AudioService) ((ServiceBinder) binder).getService();
        activity.audioService = service;
        activity.serviceConnected = true;
        activity.refreshSeekBar();
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.stopTimeBlink();
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            // A missing or empty service playlist is filled from the activity's list; in both
            // branches autoplay is turned off only after refresh.
            if (playlist == null || playlist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(false);
            } else if (activity.playlist.matches(playlist)) {
                activity.playlist = playlist;
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(false);
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // The pending play runs after the playlist sync above, and the flag is cleared so it
            // fires only once.
            if (activity.playlistPending) {
                activity.playTrack(0);
                activity.playlistPending = false;
            }
        }
        activity.refreshIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // audioService is left set, so code that only checks it for null still reaches the old
        // service after a disconnect.
        activity.serviceConnected = false;
    }
}
