/*
 * Keeps the activity's playback display in step with the audio service's broadcasts, but only
 * while the service holds the same playlist as the activity; broadcasts for any other playlist are
 * ignored. A state change resets or refreshes the seek bar, the current-time text, the play/pause
 * buttons and the time blinker, then redraws the list. A position change moves the seek bar and
 * the time text. A text change or an error updates the track title. The receiver writes straight
 * into the activity's package-private views and fields, so those views may be null and are looked
 * up again when needed.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Handles the broadcasts of the AudioService.
 */
public class Audio86878$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * The activity whose views and service this receiver updates; set once in the constructor.
	 */
	final Audio86878 activity;

	public Audio86878$AudioServiceReceiver(Audio86878 audioActivity0) {
		super();
		activity = audioActivity0;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();

		if (activity.isPlayingThisPlaylist())
		{
			if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.STATE_CHANGED".equals(action))
			{
				String stateName = intent.getStringExtra(
						"com.Garvalix.Maher.Al.Mueaqly.extra.STATE");
				intent.getIntExtra(
						"com.Garvalix.Maher.Al.Mueaqly.extra.PLAYER_TYPE",
						0);

				// valueOf throws if the STATE extra is missing or names no PlayerState constant,
				// so the sender must always include a valid name.
				PlayerState playerState = PlayerState.valueOf(stateName);
				switch (playerState)
				{
					case Stopped:
					{
						// onStop clears the seek bar reference, so it is looked up again before it
						// is reset.
						if (activity.seekBar == null)
						{
							activity.seekBar = 
								(SeekBar)activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null)
						{
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTimeText("0:00");
						activity.updatePlayPauseButtons(false);
						// Stops the blinking started in the Paused case and leaves the current
						// time shown.
						if (activity.timeBlinker != null && 
							activity.currentTimeView != null)
						{
							activity.timeBlinker.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						
						// The title is cleared on stop unless the status already shows the
						// no-track text, which is kept.
						if (activity.statusText != null && 
						    activity.statusText.equals(
						            activity.getString(R.string.no_track)) == false) 
						{
							activity.setTrackTitle("");
						}
					}
					break;

					case Preparing:
					{
						if (activity.audioService != null)
						{
							activity.setTrackTitle(
									activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);

						if (activity.timeBlinker != null && activity.currentTimeView != null)
						{
							activity.timeBlinker.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null)
						{
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTimeText("0:00");
					}
					break;

					case Playing:
					{
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						if (activity.timeBlinker != null && activity.currentTimeView != null)
						{
							activity.timeBlinker.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
					}

					break;

					case Paused:
					{
						activity.updatePlayPauseButtons(false);
						if (activity.timeBlinker != null)
						{
							activity.timeBlinker.start();
						}
					}
					break;

					default:
					break;
				}

				// Redrawing the rows after every state change lets them reflect the new player
				// state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}	// end if STATE_CHANGED
			else if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.POSITION_CHANGED".equals(action))
			{
				if (activity.seekBar != null)
				{
					// A missing extra counts as position 0.
					int seekPosition = 
							intent.getIntExtra(
									"com.Garvalix.Maher.Al.Mueaqly.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);

					String currentTimeText = 
							TimeFormatter.format(seekPosition);
					activity.setCurrentTimeText(currentTimeText);
				}
			}	// end if POSITION_CHANGED
			else if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlayingText = intent.getStringExtra(
						"com.Garvalix.Maher.Al.Mueaqly.extra.NOW_PLAYING_TEXT");
				// A null or empty text falls back to the no-track string.
				if (nowPlayingText == null ||
						nowPlayingText.length() == 0)
				{
					nowPlayingText = activity.getString(
							R.string.no_track);
				}
				else
				{
					// Clear the text while stopped unless the status shows "no track".
					if (activity.audioService != null)
					{
						PlayerState state = activity.audioService.getState();
						if (state == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						{
							nowPlayingText = "";
						}
					}
				}
				activity.setTrackTitle(nowPlayingText);
			}	// end if NOW_PLAYING_TEXT_CHANGED.
			else if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.TRACK_CHANGED".equals(action))
			{
			}	// end if TRACK_CHANGED.
			else if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.ERROR".equals(action))
			{
				String errorText = intent.getStringExtra(
						"com.Garvalix.Maher.Al.Mueaqly.extra.ERROR_MESSAGE");
				if (errorText != null)
				{
					activity.setTrackTitle(errorText);
				}
			}	// end if ERROR.

		}	// end if isPlayingThisPlaylist().
	}	// end onReceive().
}
