/*
 * Reacts to the playlist manager service's broadcasts for the player activity. A loaded or
 * expanded playlist is taken from Audio86887_PlaylistManager.getCurrentPlaylist and given the
 * repeat and shuffle modes stored in preferences. It is then passed to the audio service through
 * syncServicePlaylist and shown in the list. The loaded path also saves the playlist and refreshes
 * the seek bar and the paused blinker. A not-loaded result starts an expansion, whose result
 * arrives later as PLAYLIST_EXPANDED, and both that broadcast and an ERROR_EXPANDING error hide
 * the action bar's refresh progress.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86887$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio86887 activity;

	public Audio86887$PlaylistManagerReceiver(Audio86887 audioActivity) {
		activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.Garvalix.Maher.Al.Mueaqly.Audio86887.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// shouldPlay is computed before activity.playlist is replaced. It is true when the
			// service holds no playlist, or when the service's playlist is the same as the
			// activity's old one. It is false when there is no service, or when the service holds
			// a different playlist.
			boolean shouldPlay = activity.audioService != null;
			if (shouldPlay && activity.audioService.getPlaylist() != null)
				shouldPlay = activity.audioService.getPlaylist()
						.isSamePlaylist(activity.playlist);
			// The modes are read before the swap so that the new playlist takes the modes stored
			// in preferences.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();
			Playlist newPlaylist = Audio86887_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				activity.savePlaylist();

				/* make sure we are playing from the correct playlist */
				if (shouldPlay) {
					// Skipped when shouldPlay is false, that is, when there is no service or it
					// held a playlist other than the activity's previous one.
					activity.audioService
							.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
				if (activity.audioService != null
						&& activity.isPlayingPlaylist()) {
					// After a load, a paused service playing this playlist restarts the time
					// blinker, because the receiver for state changes only starts it on a Paused
					// broadcast.
					PlayerState state = activity.audioService
							.getState();
					if (state == PlayerState.Paused) {
						if (activity.timeBlinker != null)
							activity.timeBlinker
									.start();
					}
				}
			}
		} else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86887.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// When no saved playlist could be loaded, expandPlaylist builds one and sends the
			// manager's EXPAND action. Its result comes back here as PLAYLIST_EXPANDED.
			activity.expandPlaylist();
		} else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86887.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			// Same sequence as PLAYLIST_LOADED, except that nothing is saved here, because
			// expandPlaylist asks the manager to save after expanding, and the seek bar and
			// blinker are not touched.
			boolean shouldPlay = activity.audioService != null;
			if (shouldPlay && activity.audioService.getPlaylist() != null)
				shouldPlay = activity.audioService.getPlaylist()
						.isSamePlaylist(activity.playlist);
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();
			Playlist newPlaylist = Audio86887_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				/* make sure we are playing from the correct playlist */
				if (shouldPlay) {
					activity.audioService
							.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Hidden even when the manager returned no playlist, so the progress started by
			// expandPlaylist ends on this broadcast.
			activity.hideRefreshProgress();
		} else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86887.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			// nothing to do once the playlist is saved
		} else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86887.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String status = intent
					.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws for a STATUS string that is not a PlaylistStatus name. Only
				// ERROR_EXPANDING changes the screen.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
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
