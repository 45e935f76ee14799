/*
 * Applies playlist-manager results to Audio86871. On LOADED or EXPANDED it takes the manager's
 * static current playlist, reapplies the repeat and shuffle modes held in preferences, passes it
 * to the audio service through access$3700, rebinds the list and refreshes the mode icons; LOADED
 * also saves the playlist again and restarts the blinking time display for a paused service.
 * NOT_LOADED falls back to expandPlaylist, whose EXPANDED or ERROR reply later hides the refresh
 * spinner. State shared with the activity is its playlist field and the manager's current
 * playlist.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86871$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio86871 activity;

    public Audio86871$PlaylistManagerReceiver(Audio86871 activity) {
        this.activity = activity;
    }

    /*
     *  (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean currentPlaylistPlaying = true;
        RepeatMode repeatMode = null;
        PlayOrder shuffleMode = null;
        Playlist playlist = null;
        if ("com.Garvalix.Maher.Al.Mueaqly.Audio86871.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced: true when the service is bound and
            // either has no playlist or its playlist is the same as the local one, so the service
            // keeps following this screen.
            currentPlaylistPlaying = activity.audioService != null;
            if (activity.audioService != null && activity.audioService.getPlaylist() != null) {
               currentPlaylistPlaying = activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
            }
            repeatMode = activity.getRepeatMode();
            shuffleMode = activity.getShuffleMode();

            playlist = Audio86871_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                // Modes come from getRepeatMode and getShuffleMode, that is the preferences, so
                // whatever modes the loaded playlist carried are overwritten.
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);

                Audio86871.access$3700(activity, activity.playlist);

                Audio86871.access$3100(activity, activity.getListView());
                Audio86871.access$6700(activity);
                // savePlaylist publishes activity.playlist as the manager's current playlist and
                // asks the manager to write it to the JSON file again.
                activity.savePlaylist();
                // currentPlaylistPlaying is only true when audioService was non-null above, so
                // these calls have a bound service.
                if (currentPlaylistPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                activity.updateSeekBar();

                // A paused service gets the blinking time display, the same effect the Paused
                // state broadcast has.
                if (activity.audioService != null &&
                    activity.isPlayingThisPlaylist() &&
                    activity.audioService.getState() == PlayerState.Paused) {
                    Audio86871.access$6400(activity);
                }
            }
        } else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86871.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No usable saved file: build the playlist from resources instead; the result returns
            // as PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        } else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86871.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            currentPlaylistPlaying = activity.audioService != null;
            if (activity.audioService != null && activity.audioService.getPlaylist() != null) {
               currentPlaylistPlaying = activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
            }
            repeatMode = activity.getRepeatMode();
            shuffleMode = activity.getShuffleMode();

            playlist = Audio86871_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);
                Audio86871.access$3700(activity, activity.playlist);
                Audio86871.access$3100(activity, activity.getListView());
                Audio86871.access$6700(activity);
                if (currentPlaylistPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when the manager returned no playlist.
            activity.hideRefreshSpinner();
        } else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86871.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86871.PlaylistManager.broadcast.ERROR".equals(action)) {
            String playlistStatus = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.STATUS");
            if (playlistStatus != null) {
                // valueOf throws for a status name it does not know; of the known statuses only
                // ERROR_EXPANDING has an effect here.
                PlaylistStatus status = PlaylistStatus.valueOf(playlistStatus);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshSpinner();
                        break;
                }
            }
        }
    }
}
