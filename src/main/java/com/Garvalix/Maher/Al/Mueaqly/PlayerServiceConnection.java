/*
 * Service connection that, once the player service binds, stores it on the activity, marks it
 * connected and reconciles the two playlists. If the service already holds a matching non-empty
 * playlist, the activity adopts the service's instance. If the service's playlist is null or
 * empty, the activity's playlist is pushed into the service. The disconnect callback only clears
 * the connected flag.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
    final Audio86871 activity;
    
    PlayerServiceConnection(Audio86871 audio86871) {
        super();
        activity = audio86871;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder whose service is an AudioService; any other binder
        // throws ClassCastException here.
        AudioService audioService = ((AudioService)((ServiceBinder)binder).getService());
        activity.audioService = audioService;
        activity.audioServiceConnected = true;
        activity.updateSeekBar();
        Audio86871.access$3900();
        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio86871.access$6400(activity);
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                boolean matches = activity.playlist.matches(servicePlaylist);
                // When the service playlist is non-empty but does not match, neither playlist is
                // replaced.
                if (matches) {
                    // After this both sides refer to the same playlist object, and the adapter is
                    // pointed at it as well.
                    activity.playlist = servicePlaylist;
                    activity.audioService.refresh();
                    activity.audioService.setAutoPlay(Audio86871.access$4600());
                    Audio86871.access$4600();
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter)activity.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // A null or empty service playlist is replaced by the activity's playlist, and the
                // service is refreshed.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(Audio86871.access$4600());
            }
            Audio86871.access$4600();
            boolean needsRestore = activity.autoPlayPending;
            // The restore runs only after the playlists are reconciled, and only when
            // autoPlayPending is set.
            if (needsRestore) {
                Audio86871.access$7200(activity);
                Audio86871.access$7300(activity);
            }
        }
        // This runs on every connect, including when the activity has no playlist.
        Audio86871.access$6700(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.audioServiceConnected = false;
    }
}
