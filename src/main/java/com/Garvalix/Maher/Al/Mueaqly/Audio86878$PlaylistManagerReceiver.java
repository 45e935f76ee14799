package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

/**
 * Handles the playlist manager's broadcasts. When a playlist has been
 * loaded or expanded, copies it into the activity and rebuilds the list
 * display.
 */
public class Audio86878$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio86878 activity;

	public Audio86878$PlaylistManagerReceiver(Audio86878 audioActivity) {
		super();
		activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// playingSamePlaylist must be computed before activity.playlist is replaced, because it
		// compares the service's playlist against the old one.
		if ("com.Garvalix.Maher.Al.Mueaqly.Audio86878.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// The service gets the new playlist only if it has no playlist
			// or is playing this one.
			boolean playingSamePlaylist =
				(activity.audioService != null) &&
				((activity.audioService.getPlaylist() == null) ||
				 activity.audioService.getPlaylist().isSamePlaylist(
						 activity.playlist));

			// The user may have changed shuffle or repeat mode since 
			// the initial playlist load request, so make sure our 
			// settings persist.
			RepeatMode repeatMode = activity.getRepeatMode();
			// Modes come from preferences and are applied to the loaded playlist, so the user's
			// settings override the saved file's.
			PlayOrder shuffleMode = activity.getShuffleMode();

			Playlist privatePlaylist =
				Audio86878_PlaylistManager.getCurrentPlaylist();
			if (privatePlaylist != null) {
				activity.playlist = privatePlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);

				activity.syncServicePlaylist(activity.playlist);

				// Fill the ListView.
				ListView listView = activity.getListView();
				activity.updateListAdapter(listView);

				activity.updateShuffleIndicator(
						activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				// Save the new playlist to the saved file.
				activity.savePlaylistState();

				if (playingSamePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();

				// Sync the progress display to the state of the
				// current track.
				if ((activity.audioService != null) &&
					activity.isPlayingThisPlaylist()) {
					PlayerState playerState =
						activity.audioService.getState();
					// A paused track is shown by blinking the time label, as the service receiver
					// does on Paused.
					if (playerState == PlayerState.Paused) {
						if (activity.timeBlinker != null) {
							activity.timeBlinker.start();
						}
					}
				}
			}	// end if (privatePlaylist != null)
		}	// end if PLAYLIST_LOADED
		else {
			if ("com.Garvalix.Maher.Al.Mueaqly.Audio86878.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved playlist; build one by expanding.
				activity.expandPlaylist();
			}
			else {
				// Handled like LOADED, except the result is not saved again here, because the
				// expand request asked the manager to save. The spinner is hidden even when no
				// playlist came back.
				if ("com.Garvalix.Maher.Al.Mueaqly.Audio86878.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
					boolean playingSamePlaylist =
						(activity.audioService != null) &&
						((activity.audioService.getPlaylist() == null) ||
						 activity.audioService.getPlaylist().isSamePlaylist(
								 activity.playlist));

					// The user may have changed shuffle or repeat mode
					// since the initial playlist load request, so make 
					// sure our settings persist.
					RepeatMode repeatMode = activity.getRepeatMode();
					PlayOrder shuffleMode = activity.getShuffleMode();

					Playlist privatePlaylist =
						Audio86878_PlaylistManager.getCurrentPlaylist();
					if (privatePlaylist != null) {
						activity.playlist = privatePlaylist;
						activity.playlist.setRepeatMode(repeatMode);
						activity.playlist.setPlayOrder(shuffleMode);

						activity.syncServicePlaylist(activity.playlist);

						// Fill the ListView.
						ListView listView = activity.getListView();
						activity.updateListAdapter(listView);

						activity.updateShuffleIndicator(
								activity.getShuffleMode());
						activity.updateRepeatIndicator(activity.getRepeatMode());

						if (playingSamePlaylist) {
							activity.audioService.setPlaylist(activity.playlist);
							activity.audioService.refresh();
						}
					}	// end if (privatePlaylist != null)
					activity.hideRefreshProgress();
				}	// end if PLAYLIST_EXPANDED
				else {
					if ("com.Garvalix.Maher.Al.Mueaqly.Audio86878.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
						// Nothing to do.
					}
					else {
						if ("com.Garvalix.Maher.Al.Mueaqly.Audio86878.PlaylistManager.broadcast.ERROR".equals(action)) {
							String statusText =
								intent.getStringExtra(
										"com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.STATUS");
							if (statusText != null) {
								// STATUS must name a PlaylistStatus constant, or valueOf throws.
								// Only ERROR_EXPANDING hides the spinner; other errors leave it
								// showing.
								PlaylistStatus status = PlaylistStatus.valueOf(statusText);
									if ((status == PlaylistStatus.ERROR_EXPANDING)) {
										activity.hideRefreshProgress();
									}
							}
						}
					}
				}	// end if not PLAYLIST_EXPANDED
			} // end if not PLAYLIST_NOT_LOADED.
		}	// end if not PLAYLIST_LOADED.
	}	// end onReceive(). 
}
