/*
 * Mirrors the audio service's playback broadcasts into the owning Audio86869 screen. State changes
 * reset or refresh the seek bar, the time text, the play and pause buttons and the time blinker.
 * Position broadcasts move the seek bar, and text and error broadcasts replace the track title.
 * Nothing is applied unless isPlayingCurrentPlaylist finds that the service holds this screen's
 * playlist.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio86869$AudioServiceReceiver extends BroadcastReceiver {
	// The owner
	final Audio86869 activity;
	
	public Audio86869$AudioServiceReceiver(Audio86869 activity) {
		this.activity = activity;
	}

    // Receive broadcast intents
	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent has an action
		String action = intent.getAction();
		final Audio86869 activity = this.activity;
    	// Only process intents if we are playing this playlist
		if (activity.isPlayingCurrentPlaylist()) {
			// Service state changed
			if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.STATE_CHANGED".equals(action)) {
				// Player type and state
				String state = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.STATE");
				intent.getIntExtra("com.Garvalix.Maher.Al.Mueaqly.extra.PLAYER_TYPE", 0);
				// Update the ui
				switch (PlayerState.valueOf(state)) {
				// Preparing starts a new track, so progress and time go back to zero before any
				// position broadcast arrives.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(
								activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					if (activity.timeBlinker != null && 
						activity.currentTimeView != null) {
						activity.timeBlinker.stop();
						activity.currentTimeView.setVisibility(
								View.VISIBLE);
					}
					// Reset seekbar and current position
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					Audio86869.setCurrentTimeText(activity, "0:00");
					break;
				case Playing:
					// updateSeekBar reads duration and position from the service and re-posts
					// positionUpdater while the service plays.
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					if (activity.timeBlinker != null && 
						activity.currentTimeView != null) {
						activity.timeBlinker.stop();
						activity.currentTimeView.setVisibility(
								View.VISIBLE);
					}
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					// Only Paused starts the blinker; every other state that touches it stops it
					// and shows the time view.
					if (activity.timeBlinker != null) {
						activity.timeBlinker.start();
					}
					break;
				case Stopped:
					// onStop nulls the cached seek bar, so the view is looked up again before
					// being reset.
					if (activity.seekBar == null) {
						activity.seekBar = 
							(SeekBar)activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					Audio86869.setCurrentTimeText(activity, "0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.timeBlinker != null && 
						activity.currentTimeView != null) {
						activity.timeBlinker.stop();
						activity.currentTimeView.setVisibility(
								View.VISIBLE);
					}
					// Clears the title unless it already shows the no-track text, which is kept.
					if (activity.statusText != null &&
						activity.statusText.equals(activity.getString(R.string.no_track)) == false) {
						activity.setTrackTitle("");
					}
					break;
				}
				// The list is redrawn on every state change so rows show the new player state.
				BaseAdapter adapter = 
					(BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.POSITION_CHANGED".equals(action)) {
				// Position is in the same units as the seek bar maximum, which updateSeekBar sets
				// from getDuration.
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.Garvalix.Maher.Al.Mueaqly.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					Audio86869.setCurrentTimeText(activity, TimeFormatter.format(position));
				}
			}
			else if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String title = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.NOW_PLAYING_TEXT");
				// A missing or empty title becomes the no-track text. A non-empty title while the
				// service is stopped is blanked, unless the no-track text is already showing.
				if (title != null && title.length() != 0) {
					if (activity.audioService != null && 
						activity.audioService.getState() == PlayerState.Stopped) {
						if (activity.statusText != null && 
							activity.statusText.equals(activity.getString(R.string.no_track)) == false) {
							title = "";
						}
					}
				} else {
					title = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(title);
			}
			else if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.ERROR_MESSAGE");
				// A missing message leaves the current title unchanged.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}		
		}
	}
}
