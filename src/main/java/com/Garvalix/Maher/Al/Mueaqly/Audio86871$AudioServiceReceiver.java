/*
 * Turns playback broadcasts from the audio service into updates of the Audio86871 screen: play and
 * pause buttons, seek bar, elapsed-time text, the blinking time display, the track title and the
 * playlist rows. onReceive reads the intent action and its extras, then calls the activity's
 * package-level members and its static access$ helpers to change the views. Every branch is
 * skipped unless isPlayingThisPlaylist holds, so broadcasts about another playlist leave this
 * screen as it is. The activity registers this receiver in onStart and unregisters it in onStop.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * 的接收器用于处理该服务发送广播的意图请求从底层实现类的回放状态。
 */

public class Audio86871$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Activity whose views and fields every branch reads and writes; set once by the constructor.
     */
    final Audio86871 activity;

    public Audio86871$AudioServiceReceiver(Audio86871 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Guard for all actions: with the service unbound, no local playlist, or the service
        // playing a different playlist, the broadcast is dropped without touching the screen.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.STATE");
                int playerCode = intent.getIntExtra("com.Garvalix.Maher.Al.Mueaqly.extra.PLAYER_TYPE", 0);
                // valueOf needs the exact enum constant name, so a missing STATE extra or an
                // unknown name makes this line throw; senders must put PlayerState names.
                PlayerState playerState = PlayerState.valueOf(state);
                switch (playerState) {
                    // A new track is starting: take the title from the service, show the pause
                    // button (access$3800 with true), stop the blinker (access$5900) and reset the
                    // bar and time to 0:00.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        Audio86871.access$3800(activity, true);
                        Audio86871.access$5900(activity);
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        Audio86871.access$5600(activity, "0:00");
                        break;
                    case Paused:
                        Audio86871.access$3800(activity, false);
                        // Paused shows the play button and starts timeBlinker. Playing and
                        // Stopped stop it again.
                        Audio86871.access$6400(activity);
                        break;
                    // updateSeekBar re-reads duration and position from the service and posts
                    // seekBarUpdater again while it plays.
                    case Playing:
                        activity.updateSeekBar();
                        Audio86871.access$3800(activity, true);
                        Audio86871.access$5900(activity);
                        break;
                    // access$6100 zeroes the bar and time text; the title is blanked only while it
                    // holds real text, so a no_track message stays visible.
                    case Stopped:
                        Audio86871.access$6100(activity);
                        Audio86871.access$3800(activity, false);
                        Audio86871.access$5900(activity);
                        if (activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                }
                // Each state change redraws the rows; the adapter is null until bindListAdapter
                // has set one, hence the check.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
             } else if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.POSITION_CHANGED".equals(action)) {
                 if (activity.seekBar != null) {
                     // The position uses the same scale as the seek bar's max (the service
                     // duration) and is formatted for the time text; a missing extra gives 0 and
                     // 0:00.
                     int position = intent.getIntExtra("com.Garvalix.Maher.Al.Mueaqly.extra.SEEK_POSITION", 0);
                     activity.seekBar.setProgress(position);
                     Audio86871.access$5600(activity, TimeFormatter.format(position));
                 }
            } else if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes no_track. Non-empty text is blanked when the
                // service is Stopped and the title shows something other than no_track, matching
                // the Stopped branch above.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
                    if (activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                activity.setTrackTitle(nowPlayingText);
            } else if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do when the track changes.
            } else if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.ERROR_MESSAGE");
                // A null message leaves the current title in place.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
