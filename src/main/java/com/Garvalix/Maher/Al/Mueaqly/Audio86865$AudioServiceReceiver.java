/*
 * Turns the audio service's broadcasts into updates on an Audio86865 screen. State changes drive
 * the play/pause buttons, the time blink and the seek bar. Position broadcasts move the seek bar
 * and the time text, and text or error broadcasts replace the track title. Every broadcast is
 * dropped unless the service holds the activity's own playlist, so a service playing another list
 * leaves these controls alone. The receiver keeps no state of its own and works directly on the
 * activity's package-visible fields and methods.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio86865$AudioServiceReceiver extends BroadcastReceiver {

	final Audio86865 activity;

	public Audio86865$AudioServiceReceiver(Audio86865 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isPlaylistPlaying()) {
			if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.STATE");
				intent.getIntExtra("com.Garvalix.Maher.Al.Mueaqly.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException when the extra is not a PlayerState
				// constant name, and NullPointerException when the extra is missing.
				PlayerState stateCode = PlayerState.valueOf(state);
				switch (stateCode) {
				case Preparing:
			    	// Preparing resets the display to 0:00 and shows pause before any position
			    	// broadcast arrives; the title is taken from the service only while one is
			    	// bound.
			    	if (activity.audioService != null) {
				    	activity.setTrackTitle(
				    			activity.audioService.getNowPlayingText());
			    	}
					activity.updatePlayPauseButtons(true);
					activity.startTimeBlink();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
		        case Stopped:
		        	activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.startTimeBlink();
					// On stop the title is blanked, unless it already shows the no-track text,
					// which then stays.
					if ((activity.statusText != null) &&
						(!activity.statusText.equals(activity.getString(R.string.no_track)))) {
						activity.setTrackTitle("");
					}
		            break;
		        case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.startTimeBlink();
		            break;
		        case Paused:
					activity.updatePlayPauseButtons(false);
					activity.stopTimeBlink();
		            break;
				default:
					break;
				}
				// The rows are redrawn after every state broadcast so the list can show the
				// current track's new state.
				BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.Garvalix.Maher.Al.Mueaqly.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					String positionText = TimeFormatter.format(position);
					activity.setCurrentTime(positionText);
				}
			} else if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.NOW_PLAYING_TEXT");
				// A missing or empty text shows the no-track string. A real text is blanked
				// instead when the service is stopped and the title is not already the no-track
				// string, which matches the Stopped case above.
				if ((nowPlayingText == null) ||
					(nowPlayingText.length() == 0)) {
			    	nowPlayingText = activity.getString(R.string.no_track);
				} else {
			    	if (activity.audioService != null) {
			    		if (activity.audioService.getState() == PlayerState.Stopped) {
							if ((activity.statusText != null) &&
								(!activity.statusText.equals(activity.getString(R.string.no_track)))) {
								nowPlayingText = "";
							}
			    		}
					}
				}
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.TRACK_CHANGED".equals(action)) {
				// Track changes need no handling here
			} else if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
