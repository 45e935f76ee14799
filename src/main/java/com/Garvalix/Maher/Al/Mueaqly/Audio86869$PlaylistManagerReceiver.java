package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist replaces
 * the activity's list, gets the stored repeat and shuffle modes, and is synced to the service.
 */
public class Audio86869$PlaylistManagerReceiver extends BroadcastReceiver {
	// The owner
	final Audio86869 activity;
	
	public Audio86869$PlaylistManagerReceiver(Audio86869 activity) {
		this.activity = activity;
	}
	
	//
	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent has an action
		String action = intent.getAction();
		// Playlist loaded
		if ("com.Garvalix.Maher.Al.Mueaqly.Audio86869.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This must be worked out before activity.playlist is replaced, because afterwards the
			// comparison would run against the new list. It is also true when the service has no
			// playlist at all.
			boolean isPlaying = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// Cache repeat and shuffle mode before the playlist is replaced
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			// Get the loaded playlist
			Playlist newPlaylist = Audio86869_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				// The stored modes are applied because the loaded list brings its own modes.
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				// Bring the service in line with the new playlist
				activity.syncServicePlaylist(activity.playlist);
				// Update the ui
				activity.updateListAdapter(activity.getListView());
				// Update shuffle and repeat indicators
				activity.updateIndicators();
				// Save the playlist
				activity.savePlaylist();
				// If this playlist was playing, hand it to the service again
				if (isPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
	    		// Update the progress clock
				if (activity.audioService != null) {
					// While paused on this playlist, the current time blinks again.
					if (activity.isPlayingCurrentPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
						if (activity.timeBlinker != null) {
							activity.timeBlinker.start();
						}
					}
				}
			}
		}
		// Playlist not loaded
		else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86869.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With nothing to load, the playlist is built again from the resource arrays.
			activity.expandPlaylist();
		}
		// Playlist expanded
		else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86869.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isPlaying = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// Cache repeat and shuffle mode before the playlist is replaced
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			// Get the expanded playlist
			Playlist newPlaylist = Audio86869_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				// Bring the service in line with the new playlist
				activity.syncServicePlaylist(activity.playlist);
				// Update the ui
				activity.updateListAdapter(activity.getListView());
				// Update shuffle and repeat indicators
				activity.updateIndicators();
				// If this playlist was playing, hand it to the service again
				if (isPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// The spinner is hidden even when no playlist came back.
			activity.hideProgress();
		}
		// Playlist saved
		else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86869.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		}
		// Handle error messages from the playlist manager
		else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86869.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra(
					"com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws on a status name that PlaylistStatus does not define; only
				// ERROR_EXPANDING changes the UI.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
