/*
 * Applies results from the playlist manager service to the activity. When a saved playlist loads
 * or a new one is expanded, it takes the manager's current playlist, reapplies the stored repeat
 * and shuffle modes, syncs it into the audio service, rebinds the list and refreshes the mode
 * icons. A failed load starts an expansion instead. Only the loaded path saves the playlist again
 * and updates the seek bar; the expanded path and an expansion error hide the refresh indicator.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86884$PlaylistManagerReceiver extends BroadcastReceiver {		
	final Audio86884 activity;

	public Audio86884$PlaylistManagerReceiver(Audio86884 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.Garvalix.Maher.Al.Mueaqly.Audio86884.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced: true when the service has no playlist
			// or still holds the activity's old one, meaning the service should be moved to the
			// new playlist.
			boolean isPlaying = ((activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
			
			// Modes come from preferences, so the user's choice overrides whatever modes the
			// loaded playlist carried.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			
			// The manager hands its result over through a static current playlist; a null result
			// leaves the activity unchanged.
			Playlist tempPlaylist = Audio86884_PlaylistManager.getCurrentPlaylist();
			
			if (tempPlaylist != null) {
				activity.playlist = tempPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				
				activity.syncServicePlaylist(activity.playlist);
				
				activity.bindListAdapter(activity.getListView());
				activity.updateModeIndicators();
				
				activity.savePlaylist();
				
				// isPlaying can only be true when audioService was non-null at the time it was
				// computed.
				if (isPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				
				activity.updateSeekBar();
				
				// Restarts the blink for a paused track, because updateSeekBar does not start it.
				if ((activity.audioService != null) && activity.isPlaylistPlaying() && (activity.audioService.getState() == PlayerState.Paused)) {
					activity.startTimeBlink();
				}
			}
		}
		else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86884.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// The saved playlist could not be loaded, so build it again.
			activity.expandPlaylist();
		}
		else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86884.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same steps as the loaded path, except the playlist is not saved again and the seek
			// bar is left alone.
			boolean isPlaying = ((activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
			
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			
			Playlist tempPlaylist = Audio86884_PlaylistManager.getCurrentPlaylist();
			
			if (tempPlaylist != null) {
				activity.playlist = tempPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				
				activity.syncServicePlaylist(activity.playlist);
				
				activity.bindListAdapter(activity.getListView());
				activity.updateModeIndicators();
				
				if (isPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}			
			}
			
			// Runs whether or not a playlist came back, so the indicator is cleared once expansion
			// ends.
			activity.hideRefreshIndicator();
		}	
		else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86884.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved.
		}	
		else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86884.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusMessage = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.STATUS");
			if (statusMessage != null) {
				// valueOf throws for an unknown status name; only ERROR_EXPANDING changes the
				// screen.
				PlaylistStatus status = PlaylistStatus.valueOf(statusMessage);
					
				switch (status) {
					case ERROR_EXPANDING: {
						activity.hideRefreshIndicator();
						break;
					}
					
					default: {
						break;
					}
				}
			}
		}
	}		
}
