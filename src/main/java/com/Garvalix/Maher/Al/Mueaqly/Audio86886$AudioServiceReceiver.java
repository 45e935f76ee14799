/*
 * Turns the audio service's broadcasts into UI updates on the owning Audio86886 activity. Every
 * action is ignored unless isPlayingCurrentPlaylist reports that the service is playing the
 * playlist this activity shows. A state change switches the play and pause buttons, the time
 * blinker, the seek bar and the title, then redraws the list. Position broadcasts move the seek
 * bar and the current time, and now-playing text and error messages go to the title. The receiver
 * writes straight into the activity's package-private fields, so it null-checks most of them
 * before use.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio86886$AudioServiceReceiver extends BroadcastReceiver {
  
  /**
   * Keeps the activity so onReceive can update its views and read its service reference; the
   * activity registers this receiver in onStart and unregisters it in onStop.
   */
  public Audio86886$AudioServiceReceiver(Audio86886 activity) {
    super();
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // All branches sit behind this check, so broadcasts about a playlist other than the one on
    // screen leave the controls untouched.
    if (activity.isPlayingCurrentPlaylist()) {
      if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.STATE_CHANGED".equals(action)) {
        final String stateName = 
                intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.STATE");
        intent.getIntExtra(
            "com.Garvalix.Maher.Al.Mueaqly.extra.PLAYER_TYPE", 0);
        // Enum.valueOf throws IllegalArgumentException for an unknown name and
        // NullPointerException when the STATE extra is missing, so the sender must supply a valid
        // PlayerState name.
        final PlayerState state = PlayerState.valueOf(stateName);
        switch (state) {
          // Paused restarts timeBlinker; the Preparing, Playing and Stopped cases stop it and set
          // currentTimeView back to VISIBLE.
          case Paused:
            activity.updatePlayPauseButtons(false);
            if (activity.timeBlinker != null) {
              activity.timeBlinker.start();
            }
            break;
          // Preparing takes the title from the service, shows the pause button and resets the seek
          // bar and time text to zero for the track being prepared.
          case Preparing:
            if (activity.audioService != null) {
              activity.setTrackTitle(activity.audioService.getNowPlayingText());
            }
            activity.updatePlayPauseButtons(true);
            if ((activity.timeBlinker != null) && 
                (activity.currentTimeView != null)) {
              activity.timeBlinker.stop();
              activity.currentTimeView.setVisibility(View.VISIBLE);
            }
            if (activity.seekBar != null) {
              activity.seekBar.setProgress(0);
            }
            activity.setCurrentTimeText("0:00");
            break;
          // refreshSeekBar re-reads duration and position from the service and schedules
          // progressUpdater while the service is playing.
          case Playing:
            activity.refreshSeekBar();
            activity.updatePlayPauseButtons(true);
            if ((activity.timeBlinker != null) && 
                (activity.currentTimeView != null)) {
              activity.timeBlinker.stop();
              activity.currentTimeView.setVisibility(View.VISIBLE);
            }
            break;
          case Stopped:
            // onStop sets seekBar to null, so it is looked up again before its progress is reset.
            if (activity.seekBar == null) {
              activity.seekBar = (SeekBar) activity.findViewById(
                  R.id.seekbar);
            }
            if (activity.seekBar != null) {
              activity.seekBar.setProgress(0);
            }
            activity.setCurrentTimeText("0:00");
            activity.updatePlayPauseButtons(false);
            if ((activity.timeBlinker != null) && 
                (activity.currentTimeView != null)) {
              activity.timeBlinker.stop();
              activity.currentTimeView.setVisibility(View.VISIBLE);
            }
            // The title is blanked on stop unless it already shows the no_track placeholder.
            if ((activity.statusText != null) &&
                !activity.statusText.equals(activity.getString(
                R.string.no_track))) {
              activity.setTrackTitle("");
            }
            break;
        }
        // Runs after whichever state case matched, so the list is redrawn on every state change.
        BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.POSITION_CHANGED".equals(action)) {
        // The position extra defaults to 0 and feeds both the seek bar progress and the formatted
        // current time; without a seek bar, neither is updated.
        if (activity.seekBar != null) {
          int position = intent.getIntExtra(
              "com.Garvalix.Maher.Al.Mueaqly.extra.SEEK_POSITION", 0);
          activity.seekBar.setProgress(position);
          activity.setCurrentTimeText(TimeFormatter.format(position));
        }
      } else if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String text = intent.getStringExtra(
            "com.Garvalix.Maher.Al.Mueaqly.extra.NOW_PLAYING_TEXT");
        // A missing or empty text falls back to no_track. Otherwise, a stopped service blanks the
        // title unless the title already shows no_track.
        if (text == null || 
            text.length() == 0) {
          text = activity.getString(R.string.no_track);
        } else {
          if ((activity.audioService != null) &&
              (activity.audioService.getState() == PlayerState.Stopped) && 
              (activity.statusText != null) &&
              !activity.statusText.equals(activity.getString(
              R.string.no_track))) {
            text = "";
          }
        }        
        activity.setTrackTitle(text);
      } else if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.TRACK_CHANGED".equals(action)) {
        // A track change needs no handling here.
      } else if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.ERROR".equals(action)) {
        // A broadcast without an error message leaves the title as it is.
        String errorString = intent.getStringExtra(
            "com.Garvalix.Maher.Al.Mueaqly.extra.ERROR_MESSAGE");
        if (errorString != null) {
          activity.setTrackTitle(errorString);
        }
      }
    }
  }
  
  /**
   * Owning activity, set once in the constructor.
   */
  final Audio86886 activity;
}
