/*
 * Applies Audio86883_PlaylistManager results to Audio86883. On PLAYLIST_LOADED or
 * PLAYLIST_EXPANDED it takes the manager's current playlist and reapplies the persisted modes. It
 * then syncs the service, reloads the list and indicators, and hands the playlist to the service
 * when the service had none or held the same one. PLAYLIST_NOT_LOADED falls back to expanding, and
 * an ERROR with ERROR_EXPANDING stops the spinner.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio86883 activity;
	
	public PlaylistManagerReceiver(Audio86883 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.Garvalix.Maher.Al.Mueaqly.Audio86883.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so the service is compared with the
			// previous playlist.
			boolean wasPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getPlaylistMode();
			Playlist playlist = Audio86883_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);

				Audio86883.syncServicePlaylist(activity, activity.playlist);
				Audio86883.reloadList(activity, activity.getListView());
				Audio86883.updateIndicators(activity);
				// Only the loaded path saves here; the expand request already asks the manager to
				// save after expanding.
				activity.savePlaylist();
				if (wasPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
				// Restarts the time blink when the service is paused on this playlist.
				if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
					Audio86883.startBlinking(activity);
				}
			}
		} else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86883.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		} else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86883.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean wasPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getPlaylistMode();
			Playlist playlist = Audio86883_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				Audio86883.syncServicePlaylist(activity, activity.playlist);
				Audio86883.reloadList(activity, activity.getListView());
				Audio86883.updateIndicators(activity);
				if (wasPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// The spinner is hidden even when the manager returned no playlist.
			activity.hideRefreshProgress();
		} else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86883.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86883.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				PlaylistStatus status;
				try {
					status = PlaylistStatus.valueOf(statusName);
				} catch (IllegalArgumentException e) {
					return;
				}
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
}
