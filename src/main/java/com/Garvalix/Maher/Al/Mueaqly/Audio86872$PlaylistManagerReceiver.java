/*
 * Applies playlist manager results to the owning Audio86872. A loaded or expanded playlist
 * replaces the activity's playlist and takes the stored repeat mode and play order. It is then
 * pushed to the audio service and the list adapter, and both mode icons are redrawn. A failed load
 * starts an expansion. Expansion success or an expansion error hides the refresh progress. A saved
 * broadcast needs no action.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86872$PlaylistManagerReceiver extends BroadcastReceiver {
    public Audio86872$PlaylistManagerReceiver(Audio86872 activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.Garvalix.Maher.Al.Mueaqly.Audio86872.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the playlist field is replaced. It is true when a service exists and
            // either holds no playlist or holds one matching the old playlist; the new playlist is
            // then set on the service again below.
            boolean wasPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));

            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playlistMode = activity.getPlaylistMode();
            Playlist playlist = Audio86872_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                // The modes stored in preferences override whatever modes the loaded playlist
                // carried.
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);
                activity.audio86872_setAudioService(activity.playlist);
                activity.updateAdapter(activity.getListView());
                activity.updateShuffleIcon(activity.getPlaylistMode());
                activity.updateRepeatIcon(activity.getRepeatMode());
                // Only a load, not an expansion, asks the manager to write the playlist back to
                // its file.
                activity.savePlaylistRequest();
                if (wasPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateSeekBar();
                // If the service is paused on this playlist, the blinker is restarted, because
                // updateSeekBar does not start it.
                if (activity.audioService != null && activity.isPlayingPlaylist()) {
                    if (activity.audioService.getState() == PlayerState.Paused) {
                        if (activity.timeBlinker != null)
                            activity.timeBlinker.start();
                    }
                }
            }
        } else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86872.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A load that produced no playlist falls back to building and expanding one.
            activity.expandPlaylist();

        } else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86872.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86872.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Takes the same steps as a load, except that there is no save request and no seek bar
            // or blinker update.
            boolean wasPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playlistMode = activity.getPlaylistMode();
            Playlist playlist = Audio86872_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);
                activity.audio86872_setAudioService(activity.playlist);
                activity.updateAdapter(activity.getListView());
                activity.updateShuffleIcon(activity.getPlaylistMode());
                activity.updateRepeatIcon(activity.getRepeatMode());
                if (wasPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Runs even when the manager has no current playlist, so the progress started by
            // expandPlaylist ends either way.
            activity.hideRefreshProgress();

        } else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86872.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusValue = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.STATUS");
            if (statusValue != null) {
                // valueOf throws on an unknown status name. Only ERROR_EXPANDING has an effect.
                PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    final Audio86872 activity;
}
