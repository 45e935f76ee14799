/*
 * Turns playback broadcasts from the audio service into updates on the Audio86880 screen: the seek
 * bar, the time texts, the play and pause buttons, the blinking time view and the track title.
 * Every action is ignored unless the service is playing the activity's own playlist, as judged by
 * isPlayingCurrentPlaylist. The receiver reads and writes the activity's package-private fields
 * directly, and re-finds the seek bar when onStop has cleared it. After each state change it
 * notifies the list adapter so the rows are redrawn against the new state.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio86880$AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Set once in the constructor; every branch below writes to this activity's views and
         * fields.
         */
        final Audio86880 activity;

        /**
         * Maps the STATE extra to a PlayerState constant. It returns null both for a missing extra
         * and for a name that is not a constant, because valueOf throws IllegalArgumentException
         * for those.
         */
        private static PlayerState parseState(String stateString) {
            if (stateString == null) {
                return null;
            }
            
            try {
                return PlayerState.valueOf(stateString);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        public Audio86880$AudioServiceReceiver(Audio86880 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            // Broadcasts are skipped while the service holds a different playlist, so another
            // list's playback never moves this screen's seek bar or buttons.
            if (activity.isPlayingCurrentPlaylist()) {
                if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.STATE_CHANGED".equals(action)) {
                    String stateString = 
                    	intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.STATE");
                    intent.getIntExtra("com.Garvalix.Maher.Al.Mueaqly.extra.PLAYER_TYPE", 0);
                    
                    // A null state ends handling here, before the adapter refresh at the end of
                    // this branch.
                    PlayerState state = parseState(stateString);
                    
                    if (state == null) {
                        return;
                    }
                    
                    switch (state) {
                        case Stopped: {
                            // onStop sets seekBar to null, so a Stopped broadcast that arrives
                            // after that looks the bar up again before resetting it to 0.
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            } else {
                            	activity.seekBar = 
                            		(SeekBar) activity.findViewById(R.id.seekbar);
                            	
                                if (activity.seekBar != null) {
                                    activity.seekBar.setProgress(0);
                                }
                            }

                            activity.setCurrentTimeText("0:00");
                            
                            activity.updatePlayPauseButtons(false);
                        	
                    		// The blinker is stopped only when the time view exists, and the view
                    		// is then forced visible so it is not left hidden partway through a
                    		// blink.
                    		if (activity.timeBlinker != null) {
                        		if (activity.currentTimeView != null) {
                        			activity.timeBlinker.stop();
                            		activity.currentTimeView.setVisibility(View.VISIBLE);
                        		}
                    		}
                    		
                            // The title is cleared unless it already reads the no-track string, so
                            // a "no track" message survives a stop.
                            if (activity.statusText != null
                            		&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            	activity.setTrackTitle("");
                            }
                    		
                            break;
                        }
                        
                        // Paused is the one state that starts the blinker; Stopped, Playing and
                        // Preparing stop it.
                        case Paused: {
                            activity.updatePlayPauseButtons(false);
                    		
                    		if (activity.timeBlinker != null) {
                        		activity.timeBlinker.start();
                    		}

                            break;
                        }
                        
                        case Playing: {
                        	// refreshPlaybackUi rereads the duration and position from the service
                        	// and re-posts seekUpdater, so the whole control strip is
                        	// resynchronised on each Playing broadcast.
                        	activity.refreshPlaybackUi();
                            activity.updatePlayPauseButtons(true);
                    		
                    		if (activity.timeBlinker != null) {
                        		if (activity.currentTimeView != null) {
                        			activity.timeBlinker.stop();
                            		activity.currentTimeView.setVisibility(View.VISIBLE);
                        		}
                    		}
                    		
                            break;
                        }
                        
                        case Preparing: {
                        	// Preparing shows the service's now-playing text before any position
                        	// is known, and passes true so the pause button is shown while the
                        	// track loads.
                        	if (activity.audioService != null) {
	                        	activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        	}
                        	
                        	activity.updatePlayPauseButtons(true);
                    		
                    		if (activity.timeBlinker != null) {
                        		if (activity.currentTimeView != null) {
                        			activity.timeBlinker.stop();
                            		activity.currentTimeView.setVisibility(View.VISIBLE);
                        		}
                    		}

                    		// Unlike the Stopped case, this does not look the seek bar up again
                    		// when it is null.
                    		if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }

                            activity.setCurrentTimeText("0:00");
                            
                            break;
                        }
                        
                        default: {
                        	break;
                        }
                    }
                    
					// Runs for every parsed state, including the default case, so list rows are
					// redrawn after each state change.
					BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
	                
	                if (adapter != null) {
	                	adapter.notifyDataSetChanged();
	                }
                } else if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.POSITION_CHANGED".equals(action)) {
					// With no seek bar the position broadcast is dropped entirely, including the
					// time text.
					if (activity.seekBar != null) {
						int newPosition = 
							intent.getIntExtra("com.Garvalix.Maher.Al.Mueaqly.extra.SEEK_POSITION", 0);
						
						// The position is used in the same units as the seek bar's max, which
						// refreshPlaybackUi sets from audioService.getDuration().
						activity.seekBar.setProgress(newPosition);
						
						activity.setCurrentTimeText(TimeFormatter.format(newPosition));
					}
    			} else if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
    				String text = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.NOW_PLAYING_TEXT");
    				
    				// An empty or missing text becomes the no-track string. When the service is
    				// stopped and the title does not already read no-track, the new text is
    				// replaced by "". For example, a stopped service sending "Track A" while the
    				// title shows "Track A" leaves a blank title.
    				if (text == null || text.length() == 0) {
    					text = activity.getString(R.string.no_track);
    				} else if (activity.audioService != null &&
    						activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null
    						&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
    						text = "";
    				}

    				activity.setTrackTitle(text);
				} else if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.ERROR".equals(action)) {
					String message = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.ERROR_MESSAGE");
					
					// A missing message leaves the current title unchanged.
					if (message != null) {
						activity.setTrackTitle(message);
					}
				} 
            }
        }
    }
