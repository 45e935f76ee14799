/*
 * Applies the playlist manager's results to the Audio86866 screen. A loaded or expanded playlist
 * replaces the screen's own, keeps the screen's repeat mode and play order, and goes to the audio
 * service. A not-loaded result leads to an expand instead, and an expand error hides the refresh
 * progress.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86866$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio86866 activity;

	public Audio86866$PlaylistManagerReceiver(Audio86866 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.Garvalix.Maher.Al.Mueaqly.Audio86866.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, because it compares the service's
			// playlist with the old one. Playback follows the new playlist only if the service had
			// none or was playing this same playlist.
			boolean shouldResumePlayback = ((activity.audioService != null) &&
										   (activity.audioService.getPlaylist() == null ||
										    activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
			// Repeat mode and play order are read from the screen before the swap and set on the
			// new playlist, so the user's choices survive a reload.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder oldPlaylistMode = activity.getPlaylistMode();
		    final Playlist newPlaylist = Audio86866_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(oldPlaylistMode);
				activity.updateServicePlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView());
				Audio86866.refreshPlaybackUi(activity);
				// Only the load path saves the playlist again; the expand path below doesn't.
				activity.savePlaylist();
				if (shouldResumePlayback) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
		    	activity.updateSeekBar();
				// After reloading a playlist that is paused, the time stops blinking, in line with
				// the service receiver's Paused handling.
				if ((activity.audioService != null) &&
					activity.isPlaylistPlaying() &&
					(activity.audioService.getState() == PlayerState.Paused)) {
					activity.stopTimeBlink();
				}
			}
		} else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86866.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A load that gave no playlist leads straight to activity.expandPlaylist, whatever its
			// status.
			activity.expandPlaylist();
		} else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86866.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean shouldResumePlayback = ((activity.audioService != null) &&
										    (activity.audioService.getPlaylist() == null ||
										     activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder oldPlaylistMode = activity.getPlaylistMode();
		    final Playlist newPlaylist = Audio86866_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(oldPlaylistMode);
				activity.updateServicePlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView());
				Audio86866.refreshPlaybackUi(activity);
				if (shouldResumePlayback) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Progress is hidden even when no current playlist is found.
			activity.hideRefreshProgress();
		} else if (!"com.Garvalix.Maher.Al.Mueaqly.Audio86866.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.Garvalix.Maher.Al.Mueaqly.Audio86866.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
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
