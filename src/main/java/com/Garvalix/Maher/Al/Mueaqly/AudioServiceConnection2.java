/*
 * When the playback service binds, this hands the service to Audio86866 and refreshes the seek bar
 * and status views, then reconciles the two playlists. An empty service playlist takes the
 * activity's list. A matching one replaces the activity's copy and the adapter's copy. It restores
 * saved track info and progress if needsRefresh is set and redraws the playback UI. Disconnection
 * only clears serviceBound.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection {
    final Audio86866 activity;

    AudioServiceConnection2(Audio86866 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        AudioService svc = (AudioService) ((ServiceBinder) binder).getService();
        activity.audioService = svc;
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio86866.updateStatusViews();

        // The paused look is applied before the playlist checks, so it still shows when the method
        // returns early below.
        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio86866.showPausedState(activity);
        }

        // With no local playlist there is nothing to reconcile, so only the playback UI is
        // redrawn.
        if (activity.playlist == null || activity.audioService == null) {
            Audio86866.refreshPlaybackUi(activity);
            return;
        }

        Playlist svcPlaylist = activity.audioService.getPlaylist();
        // A missing or empty service playlist is seeded with the activity's list and is given the
        // current play order for auto play.
        if (svcPlaylist == null || svcPlaylist.size() == 0) {
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.refresh();
            activity.audioService.setAutoPlay(Audio86866.getPlayOrder());
        } else if (activity.playlist.matches(svcPlaylist)) {
            activity.playlist = svcPlaylist;
            activity.audioService.refresh();
            activity.audioService.setAutoPlay(Audio86866.getPlayOrder());
            Audio86866.getPlayOrder();
            PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(svcPlaylist);
            }
        }

        Audio86866.getPlayOrder();
        // needsRefresh asks for the saved track info and playback progress to be put back after
        // the rebind.
        if (activity.needsRefresh) {
            Audio86866.restoreTrackInfo(activity);
            Audio86866.restoreProgress(activity);
        }

        Audio86866.refreshPlaybackUi(activity);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
