/*
 * Turns playback broadcasts from the audio service into updates of the Audio86867 screen passed to
 * the constructor. Every action is ignored unless activity.canSeek() holds, so a service playing
 * another playlist leaves this screen untouched. STATE_CHANGED sets the play/pause buttons, the
 * blinking clock and the progress bar by player state and then redraws the list. POSITION_CHANGED
 * moves the seek bar and clock, NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR shows its
 * message as the title.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio86867$AudioServiceReceiver extends BroadcastReceiver {
	final Audio86867 activity;

	public Audio86867$AudioServiceReceiver(Audio86867 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Audio86867 activity = this.activity;
		if (activity.canSeek()) {
			if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.STATE");
				int playerType = intent.getIntExtra("com.Garvalix.Maher.Al.Mueaqly.extra.PLAYER_TYPE", 0);
				// A missing or unknown state name drops the broadcast before any view changes,
				// including the list redraw below.
				if (stateName == null) {
					return;
				}
				PlayerState playerState;
				try {
					playerState = PlayerState.valueOf(stateName);
				} catch (IllegalArgumentException e) {
					return;
				}
				switch (playerState) {
				// A track is starting: title from the service, play state shown, blinking stopped,
				// seek bar and clock reset to zero.
				case Preparing:
					if (activity.service != null) {
						activity.setTrackTitle(activity.service.getNowPlayingText());
					}
					Audio86867.showPlaying(activity, true);
					Audio86867.stopBlinking(activity);
					if (activity.progressBar != null) {
						activity.progressBar.setProgress(0);
					}
					Audio86867.access$5600(activity, "0:00");
					break;
				case Playing:
					activity.onServiceBound();
					Audio86867.showPlaying(activity, true);
					Audio86867.stopBlinking(activity);
					break;
				case Stopped:
					Audio86867.resetProgress(activity);
					Audio86867.showPlaying(activity, false);
					Audio86867.stopBlinking(activity);
					// The title is blanked unless it already shows the no_track text, so that
					// placeholder stays visible.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				// Paused makes the clock blink through access$6400.
				case Paused:
					Audio86867.showPlaying(activity, false);
					Audio86867.access$6400(activity);
					break;
				default:
					break;
				}

				// Rows reflect the player state, so the list is redrawn after each recognized
				// state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.progressBar != null) {
					int position = intent.getIntExtra("com.Garvalix.Maher.Al.Mueaqly.extra.SEEK_POSITION", 0);
					activity.progressBar.setProgress(position);
					String currentTime = TimeFormatter.format(position);
					Audio86867.access$5600(activity, currentTime);
				}
			} else if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.NOW_PLAYING_TEXT");
				// Null or empty text becomes no_track. A non-empty text is replaced by an empty
				// string when the service is stopped and the title is not no_track, so a stopped
				// player shows a blank title.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else {
					if (activity.service != null) {
						if (activity.service.getState() == PlayerState.Stopped) {
							if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
								text = "";
							}
						}
					}
				}
				activity.setTrackTitle(text);
			} else if (!"com.Garvalix.Maher.Al.Mueaqly.broadcast.TRACK_CHANGED".equals(action)
					&& "com.Garvalix.Maher.Al.Mueaqly.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
