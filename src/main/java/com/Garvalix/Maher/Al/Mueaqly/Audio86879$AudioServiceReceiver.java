/*
 * Turns playback broadcasts from the audio service into updates on the owning Audio86879 screen:
 * the play/pause buttons, the time blink, the seek bar, the track title and the list rows. The
 * screen drops each broadcast unless the service is playing its own playlist. The action string
 * picks one branch. A state change also notifies the list adapter, so the rows redraw to show the
 * new state.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio86879$AudioServiceReceiver
extends BroadcastReceiver{

   /**
    * Set once by the constructor to the activity that registers this receiver; every branch reads
    * and updates that activity.
    */
   final Audio86879 owner;
   public Audio86879$AudioServiceReceiver(Audio86879 activity) {
      this.owner = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // False while the service is unbound or holds another playlist, so any broadcast that
        // arrives before binding, or that comes from other playback, is dropped entirely.
        if (this.owner.isPlayingThisPlaylist()) {
            if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.STATE");
                int playerType = intent.getIntExtra("com.Garvalix.Maher.Al.Mueaqly.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is missing or is not the exact name of a
                // PlayerState constant, so every sender must include it.
                switch (PlayerState.valueOf(state)) {
                    case Preparing:
                    	// Only the title update depends on this check; with no service the title
                    	// stays as it was, and the rest of the case still runs.
                    	if (owner.audioService != null)
                        this.owner.setTrackTitle(this.owner.audioService.getNowPlayingText());

                        // Show the pause button and start blinking the current time.
                        this.owner.updatePlayPauseButtons(true);
                        this.owner.startTimeBlink();

                        // Progress bar starts at zero.
                		    if (this.owner.seekBar != null)
                            this.owner.seekBar.setProgress(0);
                        this.owner.setCurrentTime("0:00");
                        break;
                    case Playing:
                        // Reloads the maximum, position and total time from the service and, while
                        // it is playing, posts the seek updater one second later.
                        this.owner.updateSeekBar();

                        this.owner.updatePlayPauseButtons(true);
                        this.owner.startTimeBlink();
                        break;
                    case Paused:
                        // Stop blinking the current time and swap the pause/play button.
                        this.owner.updatePlayPauseButtons(false);
                        this.owner.stopTimeBlink();
                        break;
                    case Stopped:
                        // Reset the progress indicator.
                        this.owner.resetSeekBar();

                        // Swap the pause/play button.
                        this.owner.updatePlayPauseButtons(false);

                        // Stopped starts the time blink just as Preparing and Playing do; only
                        // Paused stops it.
                        this.owner.startTimeBlink();

                        // Clear the title unless it already says there is no track.
                        if  (this.owner.statusText != null  &&
                                ! this.owner.statusText.equals(this.owner.getString(R.string.no_track)))
                            this.owner.setTrackTitle("");
                        break;
                    default:
                        break;
                }

                // Refresh the list to show the new state.
                BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
                // Null until the owner has set a list adapter, which it does once a playlist is
                // shown.
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.POSITION_CHANGED".equals(action)) {
                // Update seek bar text and progress indicator.
                if (this.owner.seekBar != null) {
                    // Defaults to 0 when the extra is absent, which puts the bar and the time text
                    // back at the start.
                    int position = intent.getIntExtra("com.Garvalix.Maher.Al.Mueaqly.extra.SEEK_POSITION", 0);
                    this.owner.seekBar.setProgress(position);
                    this.owner.setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String statusText = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.NOW_PLAYING_TEXT");
                if (statusText == null  ||  statusText.length() == 0) {
                    // Empty audio items should have "No Track" description.
                    statusText = this.owner.getString(R.string.no_track);
                } else if (this.owner.audioService != null  &&
                    this.owner.audioService.getState() == PlayerState.Stopped) {
                    // With the service stopped, a new title is blanked unless the screen already
                    // shows the no-track text; for example, a shown "Listening to X" with the
                    // state Stopped gives an empty title.
                    if (this.owner.statusText != null  &&
                            ! this.owner.statusText.equals(this.owner.getString(R.string.no_track)))
                        statusText = "";
                }
                // Also stores the text in owner.statusText, which the Stopped checks compare with
                // the no-track string.
                this.owner.setTrackTitle(statusText);
            } else if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes need no handling here.
            } else if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.ERROR".equals(action)) {
                String errorText = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the title unchanged.
                if (errorText != null)
                    this.owner.setTrackTitle(errorText);
            }
        }
    }
}
