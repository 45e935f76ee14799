/*
 * Turns AudioService broadcasts into screen updates on the owning Audio86872. It acts only when
 * that service is playing the activity's own playlist. State changes drive the seek bar, the time
 * text, the play/pause buttons, the blinker and the track title, and then redraw the list.
 * Position changes move the seek bar and the current time. Now-playing and error broadcasts set
 * the title. It writes the activity's package-private view fields directly, and finds the seek bar
 * itself when a stop arrives before one was looked up.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio86872$AudioServiceReceiver extends BroadcastReceiver {
    public Audio86872$AudioServiceReceiver(Audio86872 activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Broadcasts about some other playlist, or broadcasts that arrive before both the service
        // and the playlist exist, change nothing here.
        if (activity.isPlayingPlaylist()) {

            if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.STATE");
                intent.getIntExtra("com.Garvalix.Maher.Al.Mueaqly.extra.PLAYER_TYPE", 0);
                // valueOf throws on a null or unknown name, so the STATE extra must carry the name
                // of a PlayerState constant.
                PlayerState state = PlayerState.valueOf(stateString);
                switch (state) {
                    case Stopped:
                        // Stopped resets progress to 0:00, shows the play button and stops the
                        // blinker. It clears the title unless the title already shows the no_track
                        // text.
                        if (activity.seekBar == null)
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setCurrentTime("0:00");
                        activity.updatePlayPause(false);
                        if (activity.timeBlinker != null && activity.timeCurrent != null) {
                            activity.timeBlinker.stop();
                            activity.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                            activity.setTrackTitle("");
                        break;
                    // Preparing shows the service's now-playing text and the pause button, and
                    // resets progress to 0:00 before any position arrives.
                    case Preparing:
                        if (activity.audioService != null)
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        activity.updatePlayPause(true);
                        if (activity.timeBlinker != null && activity.timeCurrent != null) {
                            activity.timeBlinker.stop();
                            activity.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setCurrentTime("0:00");
                        break;
                    case Playing:
                        activity.updateSeekBar();
                        activity.updatePlayPause(true);
                        if (activity.timeBlinker != null && activity.timeCurrent != null) {
                            activity.timeBlinker.stop();
                            activity.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Only Paused starts the blinker. Stopped, Preparing and Playing stop it and
                    // force timeCurrent visible again.
                    case Paused:
                        activity.updatePlayPause(false);
                        if (activity.timeBlinker != null)
                            activity.timeBlinker.start();
                        break;
                    default:
                        break;
                }

                // The list redraws after every state broadcast, whichever state it names, so the
                // rows can show the new player state.
                BaseAdapter baseAdapter = (BaseAdapter) activity.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }

            } else if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.POSITION_CHANGED".equals(action)) {
                // Without a seek bar the position is dropped, and the time text is not updated
                // either.
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra("com.Garvalix.Maher.Al.Mueaqly.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                } else {
                    Audio86872 audio = activity;
                }
            } else if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio86872 audio = activity;
                String s = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.NOW_PLAYING_TEXT");
                // An empty or missing text shows no_track. A non-empty text is replaced by an
                // empty title when the service is stopped and the title is not already no_track.
                // For example, "Track 3" arriving while stopped leaves the title blank.
                if (s == null || s.length() == 0) {
                    s = activity.getString(R.string.no_track);
                } else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    s = "";
                }
                activity.setTrackTitle(s);
            } else if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the current title as it is.
                if (errorMessage != null)
                    activity.setTrackTitle(errorMessage);
            }
        }
    }

    final Audio86872 activity;
}
