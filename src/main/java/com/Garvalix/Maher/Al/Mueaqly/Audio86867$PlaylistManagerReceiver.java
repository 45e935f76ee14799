/*
 * Applies Audio86867_PlaylistManager results to the activity. A loaded or expanded playlist is
 * taken from the manager's static current playlist, given the repeat mode and play order stored in
 * the activity's preferences, synced with the service and shown in the list. Only the load branch
 * saves the playlist again. A failed load starts an expansion, and either an expansion result or
 * an ERROR_EXPANDING status stops the refresh spinner.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86867$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio86867 activity;
	
	public Audio86867$PlaylistManagerReceiver(Audio86867 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.Garvalix.Maher.Al.Mueaqly.Audio86867.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced. The service is pointed at the new
			// playlist later only if it had no playlist or held the old one.
			boolean wasPlaying = activity.service != null && (activity.service.getPlaylist() == null || activity.service.getPlaylist().isSamePlaylist(activity.playlist));
			// Modes come from preferences so the incoming playlist takes the user's current
			// choice, not whatever it was saved with.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getPlaylistMode();
			Playlist playlist = Audio86867_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);

				// Sync runs before the list reload, so rows are drawn with the service's current
				// index and player state already copied in.
				Audio86867.syncServicePlaylist(activity, activity.playlist);
				Audio86867.reloadList(activity, activity.getListView());
				Audio86867.access$6700(activity);
				activity.savePlaylist();
				if (wasPlaying) {
					activity.service.setPlaylist(activity.playlist);
					activity.service.refresh();
				}
				// With the new playlist in place, the seek bar is enabled or disabled by canSeek
				// again.
				activity.onServiceBound();
				// A paused service restarts the clock blinking, as a Paused state broadcast would.
				if (activity.service != null && activity.canSeek() && activity.service.getState() == PlayerState.Paused) {
					Audio86867.access$6400(activity);
				}
			}
		} else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86867.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist was loaded, so one is rebuilt from the resource arrays.
			activity.expandPlaylist();
		} else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86867.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean wasPlaying = activity.service != null && (activity.service.getPlaylist() == null || activity.service.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getPlaylistMode();
			Playlist playlist = Audio86867_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				Audio86867.syncServicePlaylist(activity, activity.playlist);
				Audio86867.reloadList(activity, activity.getListView());
				Audio86867.access$6700(activity);
				if (wasPlaying) {
					activity.service.setPlaylist(activity.playlist);
					activity.service.refresh();
				}
			}
			// Runs even when getCurrentPlaylist returns null, so the spinner stops in both cases.
			activity.hideRefreshProgress();
		} else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86867.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86867.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				PlaylistStatus status;
				try {
					status = PlaylistStatus.valueOf(statusName);
				} catch (IllegalArgumentException e) {
					return;
				}
				// Only ERROR_EXPANDING has a visible effect; other statuses, and names that are
				// not PlaylistStatus values, are dropped.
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
