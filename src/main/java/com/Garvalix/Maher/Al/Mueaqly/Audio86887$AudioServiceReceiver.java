/*
 * Receives the audio service's broadcasts and mirrors them onto the player activity's controls:
 * the play and pause buttons, the seek bar, the elapsed time, the blinking time display and the
 * track title. Every branch runs only while the activity's playlist is the one the service is
 * playing, so broadcasts about another playlist leave the screen untouched. The activity's
 * package-private fields, such as seekBar, timeBlinker and currentTimeView, are read and written
 * directly, and each may be null, so each is checked before use. The activity creates and
 * registers the receiver in onStart and unregisters it in onStop.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio86887$AudioServiceReceiver extends BroadcastReceiver {
	final Audio86887 activity;

	public Audio86887$AudioServiceReceiver(Audio86887 audioActivity) {
		activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// This is checked first, so no action, errors included, reaches the screen while the
		// service plays another playlist or is not yet connected. isPlayingPlaylist is false when
		// audioService is null.
		if (activity.isPlayingPlaylist()) {
			if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent
						.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.STATE");
				@SuppressWarnings("unused")
				int playerType = intent
						.getIntExtra(
								"com.Garvalix.Maher.Al.Mueaqly.extra.PLAYER_TYPE",
								0);
				// valueOf throws IllegalArgumentException for a name that is not a PlayerState
				// constant, and NullPointerException when the STATE extra is missing.
				PlayerState state = PlayerState.valueOf(stateName);

				switch (state) {
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					// Stopping the blinker and forcing the view visible ends the paused-state
					// flashing, which could otherwise leave the elapsed time hidden.
					if (activity.timeBlinker != null
							&& activity.currentTimeView != null) {
						activity.timeBlinker.stop();
						activity.currentTimeView
								.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.timeBlinker != null)
						activity.timeBlinker.start();
					break;
				case Preparing:
					if (activity.audioService != null)
						activity.setTrackTitle(activity.audioService
								.getNowPlayingText());
					activity.updatePlayPauseButtons(true);
					if (activity.timeBlinker != null
							&& activity.currentTimeView != null) {
						activity.timeBlinker.stop();
						activity.currentTimeView
								.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
					activity.setCurrentTime("0:00");
					break;
				case Stopped:
					// hadTrack becomes false when no title was set or the title already reads
					// no_track, so only a real track title is blanked.
					boolean hadTrack = true;
					if (activity.seekBar == null)
						activity.seekBar = (SeekBar) activity
								.findViewById(R.id.seekbar);
					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.timeBlinker != null
							&& activity.currentTimeView != null) {
						activity.timeBlinker.stop();
						activity.currentTimeView
								.setVisibility(View.VISIBLE);
					}
					if (activity.statusText == null
							|| activity.statusText.equals(activity
									.getString(R.string.no_track)))
						hadTrack = false;
					if (hadTrack)
						activity.setTrackTitle("");
					break;
				default:
					break;
				}
				// Every state broadcast, including one that matches no case, ends with the list
				// rows being redrawn.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (activity.seekBar != null) {
					int position = intent
							.getIntExtra(
									"com.Garvalix.Maher.Al.Mueaqly.extra.SEEK_POSITION",
									0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter
							.format(position));
				}
			} else if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String nowPlaying = intent
						.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.NOW_PLAYING_TEXT");
				// An empty or missing text shows no_track. A non-empty text is replaced by an
				// empty title when the service is stopped and the title currently shows something
				// other than no_track, which matches what the Stopped branch does.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = activity.getString(R.string.no_track);
				} else if (activity.audioService != null
						&& activity.audioService
								.getState() == PlayerState.Stopped
						&& activity.statusText != null
						&& !activity.statusText.equals(activity
								.getString(R.string.no_track))) {
					nowPlaying = "";
				}
				activity.setTrackTitle(nowPlaying);
			} else if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.TRACK_CHANGED"
					.equals(action)) {
				// nothing to update for a track change
			} else if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.ERROR".equals(action)) {
				String message = intent
						.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.ERROR_MESSAGE");
				if (message != null)
					activity.setTrackTitle(message);
			}
		}
	}
}
