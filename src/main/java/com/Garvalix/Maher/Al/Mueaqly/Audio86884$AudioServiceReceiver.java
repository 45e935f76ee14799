/*
 * Turns playback broadcasts from the audio service into updates of the activity's controls. A
 * state change drives the play/pause buttons, seek bar, elapsed-time blink and track title. A
 * position change moves the seek bar, a now-playing text change sets the title, and an error shows
 * its message in the title. Every update is skipped unless the service holds the activity's own
 * playlist, so broadcasts about another playlist leave this screen alone. The activity registers
 * the receiver in onStart and unregisters it in onStop, and the receiver reads and writes the
 * activity's package-private fields directly.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio86884$AudioServiceReceiver extends BroadcastReceiver {		
	final Audio86884 activity;

	public Audio86884$AudioServiceReceiver(Audio86884 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Broadcasts are only handled while the service plays this activity's playlist.
		if (activity.isPlaylistPlaying()) {
			if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.STATE_CHANGED".equals(action)) {
				String newStateString = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.STATE");
				intent.getIntExtra("com.Garvalix.Maher.Al.Mueaqly.extra.PLAYER_TYPE", 0);
				
				// valueOf throws IllegalArgumentException for a name that is not a PlayerState
				// constant, and NullPointerException when the STATE extra is missing.
				switch (PlayerState.valueOf(newStateString)) {
					// A new track is starting, so the title comes from the service, pause is
					// shown, and the seek bar and elapsed time go back to zero.
					case Preparing: {
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						
						activity.updatePlayPauseButtons(true);
						activity.stopTimeBlink();
						
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
          		
						activity.setCurrentTime("0:00");
						break;
					}
					
					// resetSeekBar also looks the seek bar up if the field is still null, unlike
					// the Preparing branch, which skips a missing bar.
					case Stopped: {
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.stopTimeBlink();
						
						// Clears the title only when it shows something other than the no-track
						// text, so that message stays visible after a stop.
						if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					}
					
					case Playing: {
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						activity.stopTimeBlink();
						break;
					}
					
					// Blinking the elapsed time marks the paused state; the Preparing, Stopped and
					// Playing branches all stop the blink.
					case Paused: {
						activity.updatePlayPauseButtons(false);
						activity.startTimeBlink();
						break;
					}
					
					default: {
						break;
					}
				}
				
				// Redraws the rows so they reflect the new state; the cast requires the list
				// adapter to be a BaseAdapter.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The value becomes seek bar progress, which updateSeekBar scales against the
					// service duration through setMax, and its formatted form becomes the elapsed
					// time.
					int seekPosition = intent.getIntExtra("com.Garvalix.Maher.Al.Mueaqly.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(TimeFormatter.format(seekPosition));
				}
			}  
			else if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.NOW_PLAYING_TEXT");
				// Missing or empty text shows the no-track string. Otherwise, if the service is
				// stopped and the title shows something other than the no-track string, the title
				// is cleared, matching the Stopped branch.
				if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
					nowPlayingText = activity.getString(R.string.no_track);
				}
				else if ((activity.audioService != null) && (activity.audioService.getState() == PlayerState.Stopped) && (activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					nowPlayingText = "";
				}			
				
				activity.setTrackTitle(nowPlayingText);
			}
			else if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to update.
			}
			else if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.ERROR".equals(action)) {
				final String errorMessage = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}	
}
