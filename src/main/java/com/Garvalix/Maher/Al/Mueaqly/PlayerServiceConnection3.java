package com.Garvalix.Maher.Al.Mueaqly;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection3 implements ServiceConnection {
    final AudioActivityV2 activity;

    PlayerServiceConnection3(AudioActivityV2 audio) {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        AudioService service = (AudioService) ((ServiceBinder) binder).getService();
        activity.audioService = service;
        activity.serviceConnected = true;
        activity.refreshSeekBar();
        AudioActivityV2.access$3900();
        if (activity.audioService.getState() == PlayerState.Paused) {
            AudioActivityV2.access$6400(activity);
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            // An absent or empty service playlist takes this activity's playlist. A matching one
            // replaces the local copy and the adapter's. A different, non-empty one is left
            // untouched.
            if (playlist == null || playlist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.preparePlaylist();
                activity.audioService.updateSettings(AudioActivityV2.access$4600());
            } else if (activity.playlist.matches(playlist)) {
                activity.playlist = playlist;
                activity.audioService.preparePlaylist();
                activity.audioService.updateSettings(AudioActivityV2.access$4600());
                AudioActivityV2.access$4600();
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            AudioActivityV2.access$4600();
            // A pending playlist is handled only after the service and its playlist are in place.
            if (activity.playlistPending) {
                AudioActivityV2.access$7200(activity);
                AudioActivityV2.access$7300(activity);
            }
        }
        AudioActivityV2.access$6700(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        activity.serviceConnected = false;
    }
}
