/*
 * Shows one fixed audio playlist as a list with transport buttons, a seek bar, shuffle and repeat
 * indicators and per-track context menus, and controls an AudioService for playback. onStart binds
 * to the service and registers three broadcast receivers, which call back into this activity's
 * package-private fields and methods; onStop unbinds and unregisters them. The playlist is either
 * built at once from resource arrays or loaded and expanded in the background by
 * Audio86873_PlaylistManager, whose receiver then swaps it in. Shuffle and repeat modes persist in
 * shared preferences, and commands reach the player as startService intents while state is read
 * through the bound service object.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own click listener; onCreate attaches it to the play, pause, previous, next,
 * shuffle and repeat views, and onClick tells them apart by view id.
 */
public class Audio86873 extends SherlockListActivity
	implements View.OnClickListener
{
	// Id's for context menu options
	private static final int CMENU_OPTION_RINGTONE     = 1;
	private static final int CMENU_OPTION_NOTIFICATION = 2;
	private static final int CMENU_OPTION_ALARM        = 3;
	private static final int CMENU_OPTION_SHARE        = 4;
	private static final int CMENU_OPTION_TRACK_INFO   = 6;
	private static final int CMENU_OPTION_PLAY         = 14;
	private static final int CMENU_OPTION_RESUME       = 15;
	private static final int CMENU_OPTION_PAUSE        = 16;
	private static final int CMENU_OPTION_STOP         = 17;
	private static final int CMENU_OPTION_REPLAY       = 18;
	
	/**
	 * These ids share one numeric space with the ones above, because onContextItemSelected
	 * switches on the menu group id; each value has to stay distinct.
	 */
	private static final int CMENU_OPTION_DOWNLOAD_AUDIO_PLAY = 11;
	private static final int CMENU_OPTION_DOWNLOAD_AUDIO      = 12;
	private static final int CMENU_OPTION_DOWNLOAD_AUDIO_STOP = 13;
	private static final int CMENU_OPTION_DELETE_AUDIO        = 19;
	
	/**
	 * The same file name goes into every LOAD, EXPAND and SAVE request, so the manager reads and
	 * writes a single stored copy of this playlist.
	 */
	private static final String PLAYLIST_FILENAME = "Audio86873_playlist.json";
	/**
	 * Shared preferences file holding only the shuffle and repeat modes; the list scroll position
	 * goes into the activity-private preferences from getPreferences instead.
	 */
	private static final String PREFS_NAME = "com.Garvalix.Maher.Al.Mueaqly.AudioActivity";
	private static final String STATE_ACTIVITY_SHUFFLE = "PLAYLIST_MODE";
	private static final String STATE_ACTIVITY_REPEAT = "REPEAT_MODE";
	/**
	 * Keys in the activity-private preferences; saveListPosition writes them and updateListAdapter
	 * reads the index and top back.
	 */
	private static final String PREF_LIST_INDEX = "listIndex";
	private static final String PREF_LIST_TOP = "listTop";
	private static final String PREF_CURRENT_TRACK = "currentTrack";
	private static final String PREF_PLAYER_STATE = "playerState";
	
	// Theme helper
	private static ThemeHelper themeHelper = new ThemeHelper();
	// Theme style
	int themeStyle = -1;
	// Current playlist
	Playlist playlist;
	/**
	 * Only a starting value; onStart replaces it with the value from PodcastPreferences every time
	 * the activity becomes visible.
	 */
	private PlayerType playerType = 
			PlayerType.STREAM;
	// Current status
	String statusText;
	// The media player/service
	AudioService audioService;
	// Binder to the cache service
	AudioCacheService audioCacheService;
	boolean cacheEnabled;
	// The pending task, if any
	private CacheRefreshTask2 playlistLoader;
	// Pending background operation
	PendingTask backgroundOperation;
	// A toast to show notifications
	private Toast statusToast = null;
	// Flag that indicates if service is bound
	boolean serviceBound = false;
	/**
	 * Set as soon as a bind is requested, so that onStart does not bind a second time before the
	 * connection callback arrives. onStop clears it and unbinds, connected or not.
	 */
	private boolean serviceStartRequested = false;
	// Options that control what goes in context menu
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	private static boolean trackDetailsEnabled = true;
	// History
	boolean historyEnabled = false;
	// The track info task
	TrackInfoTask trackInfoTask;
	// Save track info while screen gets rotated
	AudioItem trackInfoItem;
	// Remember these while screen is rotating
	boolean listNeedsRefresh;
	/**
	 * Saved in the instance state; when true during onCreate, the playlist load is forced with a
	 * maximum age of 0.
	 */
	boolean showingTrackInfo;
	// Adapter position offset
	private int positionOffset;
	// The audio service receiver
	private Audio86873$AudioServiceReceiver audioServiceReceiver;
	// The ringtone set receiver
	private Audio86873$SetRingtoneReceiver ringtoneReceiver;
	// The handler
	private final Handler handler = new Handler();
	// Was playlist ever expanded?
	private boolean playlistExpandable;
	// Saved playlist manager receiver
	private Audio86873$PlaylistManagerReceiver playlistManagerReceiver;
	// Previous display orientation
	private int lastRotation = -1;
	// Saved track info
	String trackInfoTitle;
	/**
	 * These fields hold the metadata of the last queried track; they survive rotation through the
	 * saved state bundle and onPrepareDialog reads them to fill the info dialog.
	 */
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	private View trackInfoView;
	// Saved state while screen rotates
	private Parcelable savedListState;
	/**
	 * Set when a progress spinner was asked for before the refresh menu item existed;
	 * onCreateOptionsMenu starts the spinner once the item is available.
	 */
	private boolean refreshSpinning;
	/**
	 * True when the refresh item should stay in the options menu; it is set while a load or expand
	 * is expected.
	 */
	private boolean refreshPending;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean configurationChanging;
	// For updating refresh menu item
	private MenuItem refreshMenuItem;
	// check if service is connected
	private ServiceConnection playerConnection = 
		new PlayerServiceConnection2(this);
	// check if cache service is connected
	private ServiceConnection cacheConnection = 
		new CacheServiceConnection4(this);
	
	// Blinks the current time while paused
	ProgressUpdater5 timeBlinker = 
			new ProgressUpdater5(new BlinkRunnable2(this));
	/**
	 * updatePlaybackUi posts this runnable on the seek bar with a 1000 ms delay while the service
	 * is playing.
	 */
	Runnable progressRunnable = new ProgressUpdateRunnable(this);
	//
	// Builds text to display track under playback or track description
	private String buildTrackDescription(AudioItem trackItem) {
		// Example: title "T", album "A", empty artist, year "Y" gives "T (A, Y)", then the URI
		// after a space if the item shows it; the result is passed into the listening_to string
		// resource.
		String artist = "";
		String title = "";
		String album = "";
		String year = "";
		String track = "";
		if (trackItem != null) {
			// A null or empty title switches to the else branch, which uses the URI; with no URI
			// either, the text is empty.
			title = trackItem.getTitle();
			if (title != null && title.length() > 0) {
				album = trackItem.getAlbum();
				artist = trackItem.getArtist();
				year = trackItem.getYear();
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if (hasAlbum || hasArtist || hasYear) {
					title += " (";
					if (hasAlbum) {
						title += album;
						if (hasArtist) {
							title += ", " + artist;
						}
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasArtist) {
						title += artist;
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasYear) {
						title += year;
					}
					title += ")";
				}
				// This runs after the closing parenthesis, so the URI always comes last.
				if (trackItem.showsUri()) {
					if (title.length() > 0) title += " ";
					title += trackItem.getUri();
				}
			} else {
				track = trackItem.getUri();
				if (track != null && track.length() > 0) {
					title = trackItem.getUri();
				} else {
					title = "";
				}
			}
		}
		return getString(R.string.listening_to, title);
	}
	//
	private void requestSetSound(int position, int ringtoneType) {
		// Make sure we have external storage to write to
		if ("mounted".equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				// An out-of-range position gives null and the could-not-get-item toast instead of
				// an exception from getItem.
				AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if (item != null) {
					// Disallow ringtone set from live stream
					if (item.getType().isLiveStream()) {
						// Live streams have no fixed file to copy, so every sound type is refused
						// for them.
						Toast.makeText(Audio86873.this, 
								getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)), 
								Toast.LENGTH_LONG).show();
					} else if (hasTelephony() == false && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						// Disallow ringtone on wi-fi only tablet
						Toast.makeText(Audio86873.this, 
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						// Start service to download and set ringtone
						Intent serviceIntent = new Intent(this, SetRingtoneService.class);
						// The service does the download and sets the sound; its outcome comes back
						// as a RINGTONE_SET or ERROR broadcast to the ringtone receiver registered
						// in onStart.
						serviceIntent.putExtra(
								"com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.AUDIO_ITEM", item);
						serviceIntent.putExtra(
								"com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						serviceIntent.putExtra(
								"com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(serviceIntent);
					}
				} else {
					Toast.makeText(Audio86873.this, 
							R.string.error_could_not_get_selected_item, 
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Audio86873.this, 
						R.string.error_no_playlist, 
						Toast.LENGTH_LONG).show();
			}
		} else {
			// Some other problem (SDCard not mounted or something)
			Toast.makeText(Audio86873.this, 
					getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)), 
					Toast.LENGTH_LONG).show();
		}
	}
	//
	private void loadPlaylist(long maxAgeInMilliseconds) {
		// The result arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast; the receiver
		// answers the second by calling expandPlaylist. Callers pass either 0 or 24*60*60*1000 =
		// 86,400,000 ms (one day) as the maximum age.
		Intent intent = new Intent("com.Garvalix.Maher.Al.Mueaqly.Audio86873.PlaylistManager.action.LOAD", null,
				this, Audio86873_PlaylistManager.class);
		intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMilliseconds);
		startService(intent);
	}
	//
	void updateListAdapter(ListView listView) {
		// With no ListView nothing happens, not even the scroll restore or the pending playback
		// start.
		if (listView != null) {
	    	// The first call creates the adapter; later calls only swap in the current playlist,
	    	// so the ListView keeps the same adapter object.
	    	if (getListAdapter() == null) {
		    	PlaylistAdapter adapter = new PlaylistAdapter(Audio86873.this, 
		    			playlist, R.layout.audio_list_row_audio86873);
		    	setListAdapter(adapter);
	    	} else {
	    		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
	    		if (adapter != null) {
	    			adapter.setPlaylist(playlist);	    
	    		}
	    	}
	    	// Set the scroll position after setting adapter
	    	SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
	    	// The scroll position is restored after the adapter is set, because
	    	// setSelectionFromTop needs rows to position; with nothing saved it goes to item 0 at
	    	// offset 0.
	    	if (prefs != null) {
	    		int index = prefs.getInt(PREF_LIST_INDEX, 0);
	    		int top = prefs.getInt(PREF_LIST_TOP, 0);
	    		getListView().setSelectionFromTop(index, top);
	    	}	    	
	    	// If a refresh was requested, start playback depending on service state
	    	if (listNeedsRefresh && playlist != null && audioService != null) {
		    	// Playback starts at track 0 only when the service is stopped, or reports isActive
		    	// while holding a different playlist; if it already plays this playlist it is left
		    	// alone. The flag is cleared only when the playlist and the service both exist, so
		    	// a refresh waits for both.
		    	boolean playlistMatch = playlist.isSamePlaylist(audioService.getPlaylist());
		    	if (audioService.isStopped() || 
		    		(audioService.isActive() && playlistMatch == false)) {
					playTrack(0);
				}
	    		listNeedsRefresh = false;
	    	}
    	}
	}
	//
	private void updateShuffleIndicator(PlayOrder order) {
		// Any order other than SHUFFLE, including SEQUENTIAL, shows the off icon.
		ImageView shuffleText = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleText != null) {
			switch (order) {
			case SEQUENTIAL:
				shuffleText.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleText.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleText.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	//
	private void setShuffleMode(PlayOrder shuffleMode, String statusMessage) {
		// If we have a current playlist set shuffle mode
		if (playlist != null) {
			// The local playlist is reordered first, so the service copy below can be compared
			// against it.
			playlist.setPlayOrder(shuffleMode);
			if (shuffleMode == PlayOrder.SHUFFLE) {
				// Shuffle the playlist
				playlist.shuffle();
			}
		}
		// Set the shuffle mode in the audio service's playlist to match ours
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		// The service playlist is shuffled only when hasSameOrder reports it differs from ours, so
		// a service holding this same order is not reshuffled into a different one.
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(shuffleMode);
			if (shuffleMode == PlayOrder.SHUFFLE) {
				if (playlist != null) {
					if (servicePlaylist.hasSameOrder(playlist) == false) {						
						servicePlaylist.shuffle();
					}
				} else {					
					servicePlaylist.shuffle();
				}
			}
		}
		// Update indicator
		updateShuffleIndicator(shuffleMode);
		// Store shuffle flag
    	SharedPreferences prefs = 
    		getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// The enum name is stored, and getShuffleMode turns it back with valueOf, so
				// renaming a PlayOrder constant would make older stored values throw.
				editor.putString(STATE_ACTIVITY_SHUFFLE, shuffleMode.name());
				// commit writes synchronously, so the next getShuffleMode call, such as from
				// onPrepareOptionsMenu, reads the new value.
				editor.commit();
			}
		}
		// Show toast if message specified
		if (statusMessage != null && statusMessage.length() > 0) {
			showToast(statusMessage);
		}
	}
	//
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatText = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatText != null) {
			switch (repeatMode) {
			case OFF:
				repeatText.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatText.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatText.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatText.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	//
	// Updates both shuffle and repeat indicators from the stored modes
	void updateIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}
	//
	@SuppressWarnings("deprecation")
	private void setRepeatMode(RepeatMode repeatMode, String statusMessage) {
		// Send play mode to the audio service
		if (audioService != null) {
			// Unlike shuffle, the repeat mode goes straight to the service through setRepeatMode
			// rather than through the service's playlist object.
			audioService.setRepeatMode(repeatMode);
		}
		// Send play mode to the current playlist
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		// Update indicator
		updateRepeatIndicator(repeatMode);
		// Save the play mode
    	SharedPreferences prefs = 
    		getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(STATE_ACTIVITY_REPEAT, repeatMode.name());
				editor.commit();
			}
		}
		// Show toast if message specified
		if (statusMessage != null && statusMessage.length() > 0) {
			showToast(statusMessage);
		}
	}
	//
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// A single Toast is reused, so quick repeated toggles replace the shown text instead
			// of queuing one toast after another.
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}
	//
	// Handler for play button
	private ImageButton playButton;
	// Handler for pause button
	private ImageButton pauseButton;
	//
	void updatePlayPauseButtons(boolean isPlaying) {
		// When playing we show only the pause button
		boolean testPlayingType = isPlaying;
		// A playing report counts only when the service holds this playlist; otherwise the play
		// button stays visible even while another playlist is playing.
		if (testPlayingType) {
			testPlayingType = isPlayingThisPlaylist();
		}
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (testPlayingType) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (testPlayingType) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	//
	void playTrack(int position) {
	    // The list adapter must already be set, because the item is read from it; a null item or
	    // an unbound service leaves only the index change on the playlist.
	    if (playlist != null) {
	    	// Set the index of the track the user wants to play
	    	playlist.setCurrentIndex(position);
	    }
	    // Get selected item
	    AudioItem trackItem = (AudioItem)getListAdapter().getItem(position);
	    if (trackItem != null && audioService != null) {
	    	Intent intent;
			// Start service with track index
	    	audioService.setPlaylist(playlist);
	    	// The playlist is handed over and refreshed before the play intent goes out, so the
	    	// TRACK_INDEX in the intent refers to this playlist.
	    	audioService.refresh();
	    	audioService.setAutoPlay(false);
			intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.TRACK_INDEX", position);
			startService(intent);
			// Clearing the cached view makes the next setTrackTitle look the title view up again.
			trackTitleView = null;
			// Bind to the service
	    	if (serviceBound == false) {
	    		// The flag is set before binding so that onStart does not bind a second time
	    		// before the connection callback arrives.
	    		serviceStartRequested = true;
	    		bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
	    	} else {
	    		updatePlaybackUi();
	    	}
	    }
	}
	//
	private TextView timeTotalView;
	// 
	private void setTotalTimeText(String text) {
		if (timeTotalView == null) {
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(text);
		}
	}
	//
	private String getTypeLabel(int ringtoneType) {
		String types;
		// Maps the three RingtoneManager types to their labels; any other value throws
		// IllegalArgumentException, so callers pass only these three.
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			types = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			types = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			types = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " +ringtoneType);
		}
		return types;
	}
	//
	// Shows the current playback time
	TextView timeCurrentView;
	// Sets the now playing text in the list view
	final void setTrackTitle(String trackTitle) {
		// statusText is kept even when the view is missing, because onSaveInstanceState saves it
		// and the receivers compare it against the no-track text.
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}
	//
	void setCurrentTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}
	//
	// Shows the now playing text
	private TextView trackTitleView;
	//
	final void expandPlaylist() {
		// Uses the application context for the intent; the manager answers with a
		// PLAYLIST_EXPANDED or ERROR broadcast.
		Intent intent = new Intent("com.Garvalix.Maher.Al.Mueaqly.Audio86873.PlaylistManager.action.EXPAND", null, 
				this.getApplicationContext(), Audio86873_PlaylistManager.class);
		// Builds a playlist with the current stored shuffle and repeat modes and hands it to the
		// manager as its current playlist; the manager fills it from the resource arrays named in
		// the extras.
		Playlist newPlaylist = new PlaylistExpander(this)
    		.setUri("Audio86873/playlist_515306_530702_86873")
    		.setBuildMode(PlaylistBuildMode.AUTOMATIC)
    		.setPlayOrder(this.getShuffleMode())
    		.setRepeatMode(getRepeatMode())
    		.setOwner(this.getClass().getName())
    		.build();
		if (newPlaylist != null) {
			Audio86873_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio86873_track_files);
			intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio86873_track_titles);
			intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio86873_track_descriptions);
			intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio86873_track_types);
			intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			// Asks the manager to save after expanding, so a later LOAD can find the expanded
			// playlist under PLAYLIST_FILENAME.
			intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner stays until the receiver calls hideProgress after PLAYLIST_EXPANDED or
			// an ERROR_EXPANDING status.
			showProgress();
		} else {
	    	Toast.makeText(this, R.string.unable_to_expand_playlist,
	    			Toast.LENGTH_LONG).show();
			// When no playlist can be built, the list is still bound to whatever playlist the
			// activity already holds.
			updateListAdapter(getListView());
		}
	}
	//
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			// getString falls back to "OFF", so valueOf returns a constant or throws on an unknown
			// stored name; the fallbacks below run only when getSharedPreferences returns null.
			repeatMode = RepeatMode.valueOf(prefs.getString(STATE_ACTIVITY_REPEAT, RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else {
				repeatMode = audioService != null ? audioService.getRepeatMode() : RepeatMode.OFF;
			}
		}
		return repeatMode;
	}
	//
	final PlayOrder getShuffleMode() {
		// Same resolution as getRepeatMode: the stored name, defaulting to SEQUENTIAL, and the
		// playlist or service order only when no preferences object is returned.
		PlayOrder shuffleMode = null;
		SharedPreferences prefs = 
    		getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			shuffleMode = 
				PlayOrder.valueOf(prefs.getString(STATE_ACTIVITY_SHUFFLE, 
						PlayOrder.SEQUENTIAL.name()));
		}
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getPlayOrder();
			} else {
				shuffleMode = 
					audioService != null ? audioService.getPlayOrder() : PlayOrder.SEQUENTIAL;
			}
		}			
		return shuffleMode;
	}
	//
	private void saveListPosition() {
		// Save the scroll position
		int index = getListView().getFirstVisiblePosition();
		// index is the first visible row and top is that row's pixel offset; for example, row 5
		// scrolled 20 px above the list edge saves index 5 and top -20, which setSelectionFromTop
		// restores exactly.
		int top;
		View topview = getListView().getChildAt(0);
		if (topview == null) {
			top = 0;
		} else {
			top = topview.getTop();
		}
    	SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
    			editor.putInt(PREF_LIST_INDEX, index);
    			editor.putInt(PREF_LIST_TOP, top);	
    			// Save current track and player state
    			if (playlist != null) {
    				// The player state and current track index are stored only when a playlist
    				// exists.
    				editor.putString(PREF_PLAYER_STATE, playlist.getPlayerState().name());
    				editor.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());    					
    			}
    			editor.commit();
    		}
    	}
	}
	//
	final boolean isPlayingThisPlaylist() {
		// False when the service is unbound or no playlist has arrived yet.
		boolean isContained = false;
		if (audioService != null && playlist != null) {
			isContained = playlist.isSamePlaylist(audioService.getPlaylist());
		}
		return isContained;
	}
	//
	@SuppressWarnings("deprecation")
	private boolean hasTelephony() {
		// Defaults to true when no TelephonyManager is returned, so the ringtone option stays
		// available in that case.
		boolean hasTelephony = true;
		TelephonyManager telMgr = (TelephonyManager)
    					getSystemService(Context.TELEPHONY_SERVICE);
    	if (telMgr != null) {
    		hasTelephony = (telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    	}
		return hasTelephony;
	}
	//
	private Intent createShareIntent() {
		String listeningTo = "";
		// If we are currently playing, we can get the now playing text
		// from the audio service's media player
		if (audioService != null && audioService.isPrepared()) {
			// The no-track placeholder is not shared as a title; the URI can still be added after
			// it.
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				listeningTo = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.showsUri()) {
					if (listeningTo.length() > 0) listeningTo += " ";
					listeningTo += item.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// Without a prepared player, the playlist's current item is described instead,
			// provided a current index is set.
			listeningTo = buildTrackDescription(playlist.getCurrentItem());
		}
		// When neither source gave text, the share falls back to "listening to" plus the activity
		// title.
		if (listeningTo.length() == 0) {
			listeningTo = 
				getString(R.string.listening_to, 
					ActionBarHelper.getTitle(this, themeStyle));
		}
	    Intent sendIntent = new Intent(Intent.ACTION_SEND);
	    sendIntent.setType("text/plain");
	    sendIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
	    return sendIntent;
	}
	//
	SeekBar seekBar;
	//
	private void showProgress() {
		// Without the menu item yet, only the request is recorded; onCreateOptionsMenu calls
		// showProgress again once refreshMenuItem exists.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(
					R.layout.actionbar_indeterminate_progress);
			refreshSpinning = false;
		} else {
			refreshSpinning = true;
		}
	}
	/**
	 * Clears the pending flag too, so a spinner asked for earlier does not come back when the menu
	 * is rebuilt.
	 */
	final void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshSpinning = false;
	}
	//
	final void updatePlaybackUi() {
		// Get pointer to seekbar
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		// The seek bar is looked up on every call, because onStop sets the field to null.
		if (seekBar != null) {
			// If there is no media player active then disable the seek bar
			if (audioService == null || isPlayingThisPlaylist() == false) {
				// The bar is also disabled when the service is playing some other playlist.
				seekBar.setEnabled(false);
			}
			// If the media player is playing this playlist set up controls
			else {
				seekBar.setEnabled(true);
				// If we are preparing or playing set up the seek bar
				if (audioService.isPrepared()) {
					// Set the progress bar maximum to the duration of the song
					seekBar.setMax(audioService.getDuration());
					// Set the now playing text in top of the ListView
					if (trackTitleView == null) {
						// The title is set from the service only while no title view is cached,
						// which happens after onStop or playTrack clear it.
						setTrackTitle(audioService.getNowPlayingText());
					}
					// Set progress bar to current progress
					int seekPosition = audioService.getPosition();
					// A position of -1 means the service has none to report, and the bar and label
					// show zero.
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setCurrentTimeText(TimeFormatter.format(seekPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int duration = audioService.getDuration();
					// A duration of -1 shows "0:00" for the total time.
					if (duration != -1) {
						setTotalTimeText(TimeFormatter.format(duration));
					} else {
						setTotalTimeText("0:00");
					}
					// Queue up the progress runnable if in playing state
        			if (audioService.isPlaying()) {
        				// Use Post handler delay method instead of Sleep() for
        				// updating progress because this updates GUI
        				seekBar.postDelayed(progressRunnable, 1000);
        			}
				}
				// Otherwise no media is playing, so set progress to 0
				else {
					// While the player is not prepared the bar stays at zero but remains enabled.
					seekBar.setProgress(0);
				}
				// Create progress listener to seek to new locations when
				// user moves slider
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener3(this));
			    // Update playback indicator
				updatePlayPauseButtons(audioService.isPlaying());				
			}
		}
	}
	//
	final void savePlaylist() {
		// The manager saves whatever playlist it holds as current, so setCurrentPlaylist has to
		// run before startService.
		Intent intent = new Intent("com.Garvalix.Maher.Al.Mueaqly.Audio86873.PlaylistManager.action.SAVE", null, this, 
				Audio86873_PlaylistManager.class);
		intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio86873_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(intent);
	}
	//
	// Brings the audio service in line with a newly loaded playlist
	void syncServicePlaylist(Playlist newPlaylist) {
		// Before the playlist is handed over, the service's current track is carried into the new
		// playlist's index and the service's player state is copied onto it.
		if (audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				Playlist.checkState();
				// Reaches the index transfer when the service playlist does not match ours or is
				// the same as the new one; when it is neither the same as the new one nor matching
				// ours, the method returns without handing anything to the service.
				if (!currentPlaylist.matches(playlist) || currentPlaylist.isSamePlaylist(newPlaylist)) {
					if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service playlist's own index is trusted only while the item at that
					// index is the one the service reports as current.
					int trackIndex = currentPlaylist.getCurrentIndex();
					if (trackIndex == -1 ||
						!AudioItem.isSame(currentPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null) {
							// Search the new playlist for the track, then by location
							trackIndex = newPlaylist.indexOf(currentTrack);
							// When the same item is not found, the lookup falls back to the URI,
							// so a track whose entry was rebuilt on expand is still found.
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(currentTrack.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// An index of -1 or one out of range leaves the new playlist's current index
					// unchanged.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// Copies the live state, for example Paused, so the rebuilt playlist reports what
				// the service is actually doing.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Runs even when the service had no playlist, so a freshly bound service receives the
			// new one.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	//
	// Checks whether the cache service holds a file for the given location
	boolean isTrackCached(String location) {
		// True only when the cache service is bound, the location is non-empty and a file exists
		// at the path the cache service gives for it.
		return audioCacheService != null && location != null && location.length() > 0
				&& new File(audioCacheService.getFilePath(location)).exists();
	}
	//
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	//
	@Override
	public void onBackPressed() {
		// The tracker is told before super.onBackPressed, which may finish the activity.
		ActivityTracker.onBackPressed(this);
	    super.onBackPressed();
	}
	//
	@Override
	public void onClick(View v) {
		if (v != null) {
			final int id = v.getId();
			// Play hands the current playlist to the service first, so the track index refers to
			// this list; with no playlist, track 0 is requested.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
	    			audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, 
							this, audioService.getClass());
					intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.TRACK_INDEX", 
								playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.PLAYER_TYPE", 
								0);
					startService(intent);
				}			
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, 
							this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, 
							this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// If this playlist is playing, use service's methods
				if (isPlayingThisPlaylist())  {
					// Start service with previous track index
					Intent intent = new Intent(audioService.getPreviousAction(), null, 
							this, audioService.getClass());
					startService(intent);
				}
				// Otherwise use playlist's method
				else if (playlist != null) {
					// When another playlist owns the player, previous and next only move this
					// playlist's cursor and redraw the list, without starting playback.
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				// If this playlist is playing, use service's methods
				if (isPlayingThisPlaylist())  {
					// Start service with next track index
					Intent intent = new Intent(audioService.getNextAction(), null, 
							this, audioService.getClass());
					startService(intent);
				}
				// Otherwise use playlist's method
				else if (playlist != null) {
					// MANUAL is passed as the advance reason for a button press.
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
				PlayOrder shuffleMode = getShuffleMode();
				// Toggle shuffle mode
				if (shuffleMode == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, 
							getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, 
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Each click cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
				RepeatMode repeatMode = getRepeatMode();
				// Toggle play mode
				switch (repeatMode) {
				case OFF:
					// Change mode to repeat one
					setRepeatMode(RepeatMode.ONE_TRACK, 
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					// Change mode to repeat all
					setRepeatMode(RepeatMode.ALL_TRACKS, 
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					// Change mode to repeat off
					setRepeatMode(RepeatMode.OFF, 
							getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}
	//
	@SuppressWarnings("deprecation")
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		boolean handled = false;
		// onCreateContextMenu stores the list position as the item id and the option as the group
		// id; adding positionOffset turns the list position into a playlist index.
		int position = menuItem.getItemId();
		if (position != -1) {
			position += positionOffset;
			// Request code is menu group id which we previously set in menu.add call
	    	switch (menuItem.getGroupId()) {
	    	case CMENU_OPTION_PLAY:
	    		playTrack(position);
	    		handled = true;
				break;
	    	case CMENU_OPTION_RESUME:
	    		playTrack(position);
	    		handled = true;
				break;
	    	case CMENU_OPTION_PAUSE:
	    		// Pause and stop act only when the service holds this playlist and the row is its
	    		// current track; for any other row the choice is still reported as handled.
	    		if (audioService != null && playlist != null) {
	    			if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
	    				audioService.refresh();
	    				audioService.setAutoPlay(false);
		    			Intent intent = new Intent(audioService.getPauseAction(), null, 
		    					this, audioService.getClass());
		    			startService(intent);
	    			}
	    		}
	    		handled = true;
				break;
	    	case CMENU_OPTION_STOP:
	    		if (audioService != null && playlist != null) {
	    			if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
	    				audioService.refresh();
	    				audioService.setAutoPlay(false);
		    			Intent intent = new Intent(audioService.getStopAction(), null, 
		    					this, audioService.getClass());
		    			startService(intent);
	    			}
	    		}
	    		handled = true;
				break;
	    	// On the current track the player seeks to 0 and the cached progress is cleared; for
	    	// other rows only the cached progress is cleared, and only while the cache service is
	    	// bound.
	    	case CMENU_OPTION_REPLAY:
	    		if (audioService != null && playlist != null) {
	    			boolean refreshListView = false;
	    			if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
	    				audioService.refresh();
	    				audioService.setAutoPlay(false);
	        			audioService.seekTo(0);		    				
	        			if (audioCacheService != null) {
	        				audioCacheService.setProgress(playlist.getItemUri(position), 0);
	        			}
	    				refreshListView = true;
	    			} else if (audioCacheService != null) {
	    				audioCacheService.setProgress(playlist.getItemUri(position), 0);
	    				refreshListView = true;
	    			}
	    			if (refreshListView) {
	    				BaseAdapter adapter = (BaseAdapter)getListAdapter();
	    				if (adapter != null) {
	    					adapter.notifyDataSetChanged();
	    				}
	    			}
	    		}
    			handled = true;
				break;
	    	case CMENU_OPTION_RINGTONE:
	    		if (ringtoneEnabled) {
	    			requestSetSound(position, RingtoneManager.TYPE_RINGTONE);
	    		}
	    		handled = true;
	    		break;
	    	case CMENU_OPTION_NOTIFICATION:
	    		if (notificationSoundEnabled) {
	    			requestSetSound(position, RingtoneManager.TYPE_NOTIFICATION);
	    		}
	    		handled = true;
	    		break;
	    	case CMENU_OPTION_ALARM:
	    		if (alarmSoundEnabled) {
	    			requestSetSound(position, RingtoneManager.TYPE_ALARM);
	    		}
	    		handled = true;
	    		break;
	    	case CMENU_OPTION_SHARE: 
	    		if (shareEnabled) {
	    			Intent sendIntent = null;
	    			String listeningTo = "";
	    			if (playlist != null) {
	    				AudioItem track = playlist.getItem(position);
	    				if (track != null) {
	    					listeningTo = buildTrackDescription(track);
	    				    if (listeningTo.length() == 0) {
	    				    	listeningTo = 
	    				    		getString(R.string.listening_to, 
	    								ActionBarHelper.getTitle(this, themeStyle));
	    				    }
	    				    sendIntent = new Intent(Intent.ACTION_SEND);
	    				    sendIntent.setType("text/plain");
	    				    sendIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
	    				} else {
	    					Toast.makeText(this, R.string.error_could_not_get_selected_item,
	    							Toast.LENGTH_LONG).show();
	    				}
	    			} else {
	    				Toast.makeText(this, R.string.error_no_playlist,
	    						Toast.LENGTH_LONG).show();
	    			}
				    // Start activity
				    if (sendIntent != null) {
				    	startActivity(sendIntent);
				    }
	    		}
    			handled = true;
	    		break;
	    	// The chosen track is kept in trackInfoItem, and showing the progress dialog makes
	    	// onPrepareDialog start the metadata task for it.
	    	case CMENU_OPTION_TRACK_INFO: 
	    		if (playlist != null) {
	    			AudioItem track = playlist.getItem(position);
	    			if (track != null) {
	    				track.getType().isLiveStream();
	    				trackInfoItem = track;
	    				showDialog(DIALOG_TRACK_PROGRESS);	    					
	    			}
	    		}
    			handled = true;
	    		break;
	    	// Uses the bound cache service when there is one, otherwise a DOWNLOAD intent with
	    	// AUTOPLAY true; the next case does the same with AUTOPLAY false.
	    	case CMENU_OPTION_DOWNLOAD_AUDIO_PLAY:
	    		if (playlist != null) {
	    			AudioItem track = playlist.getItem(position);
	    			if (track != null && track.isDownloadable()) {
	    				if (!track.getType().isLiveStream()) {
	    					if (audioCacheService != null) {
	    						audioCacheService.download(track.getUri(), false, true);
	    					} else {
					    		Intent intent = new Intent("com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.DOWNLOAD", null,
					    				getApplicationContext(), AudioCacheService.class);
			    				intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI", track.getUri());
			    				intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.AUTOPLAY", true);
			    				startService(intent);
	    					}
	    				}
	    			}	    			
	    		}
    			handled = true;
	    		break;
	    	case CMENU_OPTION_DOWNLOAD_AUDIO:
	    		if (playlist != null) {
	    			AudioItem track = playlist.getItem(position);
	    			if (track != null && track.isDownloadable()) {
	    				if (!track.getType().isLiveStream()) {
	    					if (audioCacheService != null) {
	    						audioCacheService.download(track.getUri(), false, false);
	    					} else {
			    				Intent intent = new Intent("com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.DOWNLOAD", null,
			    						getApplicationContext(), AudioCacheService.class);
			    				intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI", track.getUri());
			    				intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.AUTOPLAY", false);
			    				startService(intent);	    						
	    					}
	    				}
	    			}	    			
	    		}
    			handled = true;
	    		break;
	    	case CMENU_OPTION_DOWNLOAD_AUDIO_STOP:
	    		if (playlist != null && audioCacheService != null) {
	    			AudioItem track = playlist.getItem(position);
	    			if (track != null) {
	    				audioCacheService.cancelDownload(track.getUri());
	    			}
	    		}
    			handled = true;
	    		break;
	    	case CMENU_OPTION_DELETE_AUDIO:
	    		if (playlist != null) {
	    			AudioItem track = playlist.getItem(position);
	    			if (track != null) {
	    				if (audioCacheService != null) {
	    					audioCacheService.deleteAudio(track.getUri());
	    				} else {
				    		Intent intent = new Intent("com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.DELETE", null,
				    				getApplicationContext(), AudioCacheService.class);
		    				intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI", track.getUri());
		    				startService(intent);
	    				}
	    			}	    			
	    		}
    			handled = true;
	    		break;
	    	}
		}
		// If not handled by me pass it on to super
		if (!handled) {
			// super only sees items whose group matches no case here, or an item id of -1.
			handled = super.onContextItemSelected(menuItem);
		}
		return handled;
	}
	
	//
	@SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the lookups below, since each button is found by id and
        // given this activity as its click listener.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // Inflate the music controls
        ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
        if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.music_controls);
			// The inflated view gets id -1, so the controls are reached through ids of their
			// children.
			musicControls.setInflatedId(-1);
			View view = musicControls.inflate();
			if (view == null) musicControls.setVisibility(View.GONE);
			else {
		        TextView nowPlaying = (TextView)view.findViewById(R.id.track_title);
		        if (nowPlaying != null) {
		        	try {
		        		// A colour string that cannot be parsed leaves the default text colour.
		        		nowPlaying.setTextColor(ColorParser.parse("#bebebe"));
		        	} catch (IllegalArgumentException iae) {
		        		// Nothing can be done about this
		        	}
		        }
	        }
		}
        // Activate play button action when play button is clicked.
        this.playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
        	playButton.setOnClickListener(this);
        }		        
        // Activate pause button action when pause button is clicked.
        this.pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
        	pauseButton.setOnClickListener(this);
        }		               
        // Activate previous button action when previous button is clicked.
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
        	prevButton.setOnClickListener(this);
        }
        // Activate next button action when next button is clicked.
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
        	nextButton.setOnClickListener(this);
        }
        // Activate shuffle button action
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
        	shuffleBox.setOnClickListener(this);
        }		    
        // Activate repeat button action
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
        	repeatBox.setOnClickListener(this);
        }		    
	    // Set theme
		if (themeStyle == -1) {
			// The theme id is read only while it still has the -1 start value.
			themeStyle = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// Set home as up
			boolean homeAsUp = themeHelper.shouldUseHomeAsUp(this, "classic");
			boolean tabs = false;
			ActionBarHelper.setup(actionBar, tabs, homeAsUp);
			// Set the title
			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}		    
        // Register for a context menu on each list item
        ListView lv = getListView();
        registerForContextMenu(lv);
        // Get background view
        View bg = findViewById(R.id.background_frosting);
        if (bg != null) {
        	// ARGB value: alpha 0x7f, about half opaque, over the dark grey 333333.
        	bg.setBackgroundColor(0x7f333333);
        }
	    // Get app state from saved instance or recreate it
	    boolean restoringTrackInfo = false;
        if (savedInstanceState != null) {
    		// Restore whether showing track info
      		showingTrackInfo = savedInstanceState.getBoolean(
      				"ShowingTrackInfo");
    		// Restore the track being queried for info
  			trackInfoItem = (AudioItem)savedInstanceState.getParcelable(
    					"GettingTrackInfo");
    		// Info is being restored when a query was in progress or the info dialog was showing;
    		// either way the playlist load below is forced fresh.
    		restoringTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
      		// Get track info from bundle
      		trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      		trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      		trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      		trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      		trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      		trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      		trackInfoScrollY = savedInstanceState.getInt(
      				"TrackInfoScrollY", 0);
      		statusText = savedInstanceState.getString(
      				"StatusText");
      		// The title view is found here, after setContentView, so the restored title shows at
      		// once.
      		if (statusText != null) {
      			setTrackTitle(statusText);
      		}
      		// If true, start progress indicator when refresh action is available
      		refreshSpinning = savedInstanceState.getBoolean(
      				"StartProgressWhenActionReady");
      		// If true, refresh action is available
      		refreshPending = savedInstanceState.getBoolean(
      				"NeedRefreshAction");
      		playlistExpandable = savedInstanceState.getBoolean(
      				"PlaylistIsExpandable");
        }
        // Clearing the flag means updateListAdapter does not start playback while the activity is
        // being set up.
        listNeedsRefresh = false;
        // If playlist manager service is either loading or expanding
        // the current playlist do not overwrite it - wait for it to finish
        if (Audio86873_PlaylistManager.isLoadingOrExpanding(this) == false) {
        	// Check if playlist supports expand so we can show
        	// refresh button if it does
        	playlistExpandable = Playlist.isExpandable(this,
             				R.array.Audio86873_track_types,
             				R.array.Audio86873_track_files
		     );
        	// If playlist expandable, load it
       		if (playlistExpandable) {
       			// Keeps the refresh item in the options menu while an expandable playlist is
       			// loaded.
       			this.refreshPending = true;
       			// Max age 0 forces a reload when track info is being restored; otherwise a stored
       			// copy up to one day (86,400,000 ms) old is used.
       			loadPlaylist(showingTrackInfo || restoringTrackInfo ? 0 :
       				24 * 60 * 60 * 1000);
       		}
       		// Static playlist
       		else {
    	    	// A playlist that cannot be expanded is built synchronously from the resource
    	    	// arrays and shown at once, without waiting for any broadcast.
    	    	PlaylistExpander builder = new PlaylistExpander(this);
    	    	// Build playlist
    	    	playlist = builder
        		.setUri("Audio86873/playlist_515306_530702_86873")
        		.setResources(this, R.array.Audio86873_track_files,
        				R.array.Audio86873_track_titles,
        				R.array.Audio86873_track_descriptions,
        				R.array.Audio86873_track_types)
        		.setBuildMode(PlaylistBuildMode.AUTOMATIC)
        		.setPlayOrder(this.getShuffleMode())
        		.setRepeatMode(getRepeatMode())
	    		.setOwner(this.getClass().getName())
        		.build();
    	    	updateListAdapter(lv);
       		}
       	} else {
	       	// Without saved state, check whether the playlist can be expanded
	       	if (savedInstanceState == null) {
	       		// The manager is busy, so the playlist is left for its broadcast; on a fresh start
	       		// the expandable flag is computed here, while after a restart the value restored
	       		// from the bundle is kept.
	       		this.refreshPending = playlistExpandable = 
	       			Playlist.isExpandable(this,
	       				R.array.Audio86873_track_types,
	       				R.array.Audio86873_track_files);       		
	       	}
	       	// If service is expanding playlist, start progress indicator
	       	if (Audio86873_PlaylistManager.isExpanding(this)) {
	    		// A spinner is shown only for an expand in progress, not for a plain load.
	    		showProgress();
			}
		}
        // Allow volume control for streams
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    ActivityTracker.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
	    ScreenHelper.init(this);
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // Stores the display rotation at creation.
            lastRotation = display.getRotation();
        }
    }
	
	//
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo  info = 
			(AdapterView.AdapterContextMenuInfo)menuInfo;
		// The playlist index includes positionOffset, but the menu items carry the bare list
		// position, because onContextItemSelected adds the offset itself.
		int position = info.position + positionOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
	    	// Get the list item position and set up title
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only when the row has an item; the sound and share options
				// depend on the flags alone.
				menu.add(CMENU_OPTION_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
		    	menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// Ringtone option (if no telephony, can't set ringtone)
			if (ringtoneEnabled && hasTelephony()) {
		    	// Devices without telephony do not get the ringtone option.
		    	menu.add(CMENU_OPTION_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			// Notification sound option 
			if (notificationSoundEnabled) {
		    	menu.add(CMENU_OPTION_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			// Alarm sound option 
			if (alarmSoundEnabled) {
		    	menu.add(CMENU_OPTION_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			// Share option
			if (shareEnabled) {
		    	menu.add(CMENU_OPTION_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	
	//
	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialogs are created once by the legacy managed-dialog API, and onPrepareDialog refills
		// them each time they are shown.
		Dialog dialog;
		switch (id) {
		case DIALOG_TRACK_INFO:
			LayoutInflater factory = LayoutInflater.from(this);
	        // The inflated view is kept in a field so onPrepareDialog can fill it and
	        // onSaveInstanceState can read its scroll position.
	        trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
	    		.setTitle(R.string.track_info_dialog_title)
	    		.setView(trackInfoView)
	    		.setPositiveButton(android.R.string.ok, new ClickDismissListener(this))
	    		.setOnCancelListener(new CancelFlagListener(this))
				.create();
			break;
		// The progress dialog's cancel listener lets the user stop the track info query.
		case DIALOG_TRACK_PROGRESS:		
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new CancelTaskListener(this));
			break;
		case DIALOG_ABOUT:
			dialog = AboutDialogFactory.create(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	//
	@SuppressWarnings("deprecation")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the share menu
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share provider gets a share intent built from the playback state at the time the
		// menu is created.
		if (this.shareMenuEnabled) {
			// Get the menu item.
		    MenuItem menuItem = menu.findItem(R.id.share);
		    if (menuItem != null) {
		    	// Get the provider and hold onto it to set/change the share intent.
		    	ShareActionProvider provider = 
		    		(ShareActionProvider)menuItem.getActionProvider();
			    if (provider != null) {
			    	provider.setShareHistoryFileName("share_history.xml");
			    	// Set the share intent
			        provider.setShareIntent(createShareIntent());			    
			    }
		    }
		} else {
			menu.removeItem(R.id.share);
		}
		// Inflate the default options menu.
		inflater.inflate(R.menu.default_options_menu, menu);
		// refreshMenuItem is kept only while refreshPending; if a spinner was requested before the
		// menu existed, it starts now.
		if (this.refreshPending) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.refreshSpinning) {
				showProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		// Return true to display menu
		return super.onCreateOptionsMenu(menu);
	}
	
	//
	@Override
	protected void onDestroy() {
		// Tell activity tracker that we are done with application
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		final AudioService audioService = this.audioService;
		// Make sure track info task doesn't reference GUI
		if (this.trackInfoTask != null) {
			// Cancelling with true allows the running task to be interrupted.
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		// Clear pending track info
		trackInfoItem = null;
		// Drop the service reference
		this.audioService = null;
		// Drops the cover image and its background so the drawables are no longer held by this
		// activity.
		if (coverView != null) {
			coverView.setImageDrawable(null);
			coverView.setBackgroundDrawable(null);
			coverView = null;
		}
	}
	
	//
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative positions, such as a header row when the offset is negative, start nothing.
		int trackPosition = position + positionOffset;
		if (trackPosition >= 0) {
			playTrack(trackPosition);
		}
        super.onListItemClick(l, v, position, id);
	}
	
	//
	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled = false;
		// The shuffle cases leave handled false, so after the mode changes the item is also
		// offered to ActionBarHelper and super.
		switch (item.getItemId()) {
	    case R.id.stop:
	    	if (this.audioService!= null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}	
			handled = true;
		    break;
	    case R.id.refresh:
	    	// The scroll position is saved before expanding, so updateListAdapter can restore it
	    	// when the expanded list arrives.
	    	saveListPosition();
	    	expandPlaylist();
	    	handled = true;
	    	break;
	    case R.id.share: 
		    startActivity(createShareIntent());
	    	handled = true;
	    	break;
	    case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;
	    case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;
	    case R.id.repeat_mode_off:
			// Repeat choices change the mode only while a playlist exists; otherwise they fall
			// through to the helpers below.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
	    case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
	    case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
	    case R.id.goto_current_track:
			if (playlist != null) {
				final AudioService audioService = this.audioService;
			}
			// Shows the no-current-track toast whether or not a playlist exists.
			Toast.makeText(this, R.string.no_current_track, 
					Toast.LENGTH_LONG).show();				
	    	handled = true;
	    	break;
	    }
		// If not handled try Actionbarhelper
		if (handled == false) {
			handled = ActionBarHelper.handleOptionsItem(this, item);
		}
		// Try super if not handled
		if (handled == false) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	//
	@Override
	protected void onPause() {
    	// Tell activity tracker that we are now paused
    	ActivityTracker.onPause(this);
		// Call super
		super.onPause();
		// Save the scroll position
		saveListPosition();
		// Opposite is set in onRetainNonConfigurationInstance
		configurationChanging = false;
	}
	
	//
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each optional field shows its heading, divider and text only when the value is
		// non-empty; otherwise all three are hidden.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView text;
				View heading;
				View line;
				// Set the dialog title based on metadata contents
				text = (TextView)trackInfoView.findViewById(R.id.title_text);
				// A missing title shows the track_has_no_title text instead of an empty heading.
				if (text != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						text.setText(trackInfoTitle);
					} else {
						text.setText(getString(R.string.track_has_no_title));
					}
				}
				// Handle case when we have an artist field
				heading = trackInfoView.findViewById(
						R.id.artist_heading);
				line = trackInfoView.findViewById(
						R.id.artist_line);
				text = (TextView)trackInfoView.findViewById(
						R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				} else  {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				// Handle case when we have an album field
				heading = trackInfoView.findViewById(
						R.id.album_heading);
				line = trackInfoView.findViewById(
						R.id.album_line);
				text = (TextView)trackInfoView.findViewById(
						R.id.album_text);
				 if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} else  {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				// Handle case when we have an year field
				heading = trackInfoView.findViewById(
						R.id.year_heading);
				line = trackInfoView.findViewById(
						R.id.year_line);
				text = (TextView)trackInfoView.findViewById(
						R.id.year_text);
				 if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				} else  {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				// Handle case when we have a shoutcast field
				heading = trackInfoView.findViewById(
						R.id.shoutcast_heading);
				line = trackInfoView.findViewById(
						R.id.shoutcast_line);
				text = (TextView)trackInfoView.findViewById(
						R.id.shoutcast_text);
				 if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} else  {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				// Handle case when we have description field
				heading = trackInfoView.findViewById(
						R.id.description_heading);
				line = trackInfoView.findViewById(
						R.id.description_line);
				text = (TextView)trackInfoView.findViewById(
						R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);
						// Scroll to the saved position
						ScrollView sv = (ScrollView)
								trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							// The scroll is posted so it runs after the dialog is laid out;
							// scrolling now would have no measured content to move through.
							sv.post(
								new ScrollToPositionRunnable(this, sv));	
						}
					}
				} else  {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_TRACK_PROGRESS) {
			// The task is chosen by track kind: live streams query the stream URI, assets are read
			// through an AssetFileDescriptor and other tracks go through FileTrackInfoTask with
			// the URI.
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					trackInfoItem = item;
					StreamInfoDialogListener2 callback = new StreamInfoDialogListener2(this,
							item);
					LiveStreamTask task = new LiveStreamTask(callback);
					trackInfoTask = task;
					task.execute(item.getUri());
				} else {
					trackInfoItem = item;
					TrackInfoCallback2 callback = new TrackInfoCallback2(this,
							item);
					if (item.isAsset()) {
						MetadataLoaderTask task = new MetadataLoaderTask(
								callback);
						trackInfoTask = task;
						try {
							String path = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Example: folder "audio" and URI "a.mp3" open "audio/a.mp3"; a null
							// or empty folder opens the URI as it is.
							if (folder != null && folder.equals("") == false) {
								path = folder + "/" + path;
							}
							AssetFileDescriptor afd = getAssets().openFd(path);
							task.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							// On failure the task and item are cleared and TrackInfoRunnable is
							// posted rather than run here, so it executes after the dialog
							// preparation returns.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoRunnable(this, item));
							}
						}
					} else {
						FileTrackInfoTask task = new FileTrackInfoTask(callback);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// With no item to query, an error runnable is posted to the handler.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable2(this));
				}
			}
		}
	}
	
	//
	@SuppressWarnings("deprecation")
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The radio item checked in each submenu matches the stored mode, so the menu reflects
		// changes made with the indicator boxes.
		MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
		if (shuffleMode != null) {
			SubMenu submenu = shuffleMode.getSubMenu();
			if (submenu != null) {
				MenuItem shuffle = submenu
						.findItem(this.getShuffleMode() == PlayOrder.SEQUENTIAL ? 
								R.id.shuffle_mode_off
								: R.id.shuffle_mode_on);
				if (shuffle != null) {
					shuffle.setChecked(true);
				}
			}
		}
		MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
		if (repeatMode != null) {
	    	SubMenu submenu = repeatMode.getSubMenu();
			if (submenu != null) {
				int toCheck;
				RepeatMode tempMode = getRepeatMode();
				switch (tempMode) {
				case OFF:
					toCheck = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					toCheck = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					toCheck = R.id.repeat_mode_all;
					break;
				default:
					toCheck = R.id.repeat_mode_off;
					break;
				}
				MenuItem repeat = submenu.findItem(toCheck);
				if (repeat != null) {
					repeat.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	//
	@Override
	@SuppressWarnings("deprecation")
	protected void onRestart() {
		// Only an expandable playlist is refreshed on restart, following the status the manager
		// stored.
		super.onRestart();
		// Reload or re-expand an expandable playlist depending on its stored status
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus playlistStatus = 
					Audio86873_PlaylistManager.readStatus(this);
			// EXPANDED re-runs the expansion, SAVED reloads with a one-day maximum age, and any
			// other status does nothing.
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}
	//
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is only kept here; onResume applies it, after the adapter has been set.
		savedListState = savedInstanceState.getParcelable("listState");
	}
	//
	@Override
	protected void onResume() {
		// Call super
		super.onResume();
		// If we have a saved list state restore it now
		if (savedListState != null) {
			// Cleared after use, so a later resume does not jump back to this old scroll position.
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
    	// Tell activity tracker that we are back
    	ActivityTracker.onResume(this);
    }
	
	//
	@Override
    public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change; onPause clears the flag again.
		configurationChanging = true;
		return (super.onRetainNonConfigurationInstance());
	}
	
	//
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Save list state
		savedListState = getListView().onSaveInstanceState();
		// The list state is also kept in the field, so onResume can use it if the activity resumes
		// without being recreated.
		savedInstanceState.putParcelable("listState", savedListState);
		// Save track being queried for info
		if (trackInfoItem != null) {
			savedInstanceState.putParcelable(
					"GettingTrackInfo", trackInfoItem);
		}
		// Save whether showing track info
		savedInstanceState.putBoolean(
				"ShowingTrackInfo", showingTrackInfo);
		// Save the track info scroll position
		if (showingTrackInfo && trackInfoView != null) {
			// The scroll offset is captured only while the info dialog is showing; otherwise the
			// last saved value is written back.
			View scrollview = trackInfoView.findViewById(R.id.scrollview);
			if (scrollview != null) {
				trackInfoScrollY = scrollview.getScrollY();
				savedInstanceState.putInt(
						"TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString(
				"TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString(
				"TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString(
				"TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString(
				"TrackInfoYear", trackInfoYear);
		savedInstanceState.putString(
				"TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString(
				"TrackInfoDescription", trackInfoDescription);
		// These flags let onCreate and onCreateOptionsMenu restore the refresh item and its
		// spinner after rotation.
		savedInstanceState.putBoolean(
				"StartProgressWhenActionReady", refreshSpinning);
		savedInstanceState.putBoolean(
				"NeedRefreshAction", refreshPending);
		savedInstanceState.putBoolean(
				"PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString(
				"StatusText", statusText);
	}
	//
	@SuppressWarnings("deprecation")
	@Override
	protected void onStart() {
		// Binding happens here and unbinding in onStop, so the service connection lasts only while
		// the activity is visible.
		super.onStart();
		// Tell activity tracker that we're ready
		ActivityTracker.onStart(this);
		// Apply the theme style to the action bar
		ActionBarHelper.updateTheme(getSupportActionBar(), themeStyle);
    	// The player type is read again at every start, so a changed preference takes effect on
    	// return to this screen.
    	playerType = PodcastPreferences.getPlayerType(this);
    	// If service is not running or bound, bind to service
	    if (serviceBound == false && serviceStartRequested == false) {
	    	// START with player type 0 binds with BIND_AUTO_CREATE, which creates the service if
	    	// it is not running.
	    	serviceStartRequested = true;
	    	Intent intent = 
	    			new Intent("com.Garvalix.Maher.Al.Mueaqly.audio.action.START", null, 
	    					this, AudioService.class);
	    	intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.PLAYER_TYPE", 
	    			0);  
	    	bindService(intent, playerConnection, 
	    			Context.BIND_AUTO_CREATE);
	    }
		// Create receiver for messages from audio service
		if (audioServiceReceiver == null) {
			// Create filter
			IntentFilter filter = new IntentFilter();
			// The five actions match the branches in Audio86873$AudioServiceReceiver.onReceive.
			filter.addAction(
					"com.Garvalix.Maher.Al.Mueaqly.broadcast.STATE_CHANGED");
			filter.addAction(
					"com.Garvalix.Maher.Al.Mueaqly.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction(
					"com.Garvalix.Maher.Al.Mueaqly.broadcast.POSITION_CHANGED");
			filter.addAction(
					"com.Garvalix.Maher.Al.Mueaqly.broadcast.TRACK_CHANGED");
			filter.addAction(
					"com.Garvalix.Maher.Al.Mueaqly.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// Each receiver is created only while its field is null, and onStop nulls the fields
			// after unregistering, so each start registers them exactly once.
			this.audioServiceReceiver = new Audio86873$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(this.audioServiceReceiver, filter);
			}
		}
		// Create receiver for messages from ringtone service
		if (ringtoneReceiver == null) {
			// Create filter
			IntentFilter filter = new IntentFilter();
			filter.addAction(
					"com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.RINGTONE_SET");
			filter.addAction(
					"com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.ringtoneReceiver = new Audio86873$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(this.ringtoneReceiver, filter);
			}
		}
		// Create playlist manager receiver
		if (playlistManagerReceiver == null) {
			// Create filter
			IntentFilter filter = new IntentFilter();
			filter.addAction(
					"com.Garvalix.Maher.Al.Mueaqly.Audio86873.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction(
					"com.Garvalix.Maher.Al.Mueaqly.Audio86873.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction(
					"com.Garvalix.Maher.Al.Mueaqly.Audio86873.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction(
					"com.Garvalix.Maher.Al.Mueaqly.Audio86873.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction(
					"com.Garvalix.Maher.Al.Mueaqly.Audio86873.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistManagerReceiver = new Audio86873$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(this.playlistManagerReceiver, filter);
			}
		}
		// Update playback ui
		updatePlaybackUi();
	}
	//
	@Override
	protected void onStop() {
		super.onStop();
		// Save an expandable playlist unless the manager is busy with it
		if (playlistExpandable && 
				Audio86873_PlaylistManager.isSavingOrExpanding(this) == false) {
			// Skipped while the manager is saving or expanding, so this save does not run during
			// one the manager has in progress.
			savePlaylist();
		}
		// Make sure that pending task is killed
		if (playlistLoader != null) {
			// Cancelling with true allows the running task to be interrupted.
			playlistLoader.cancel(true);
			playlistLoader = null;
		}
		// Unbind from audio service
		if (serviceBound || serviceStartRequested) {
			// Also unbinds when only a bind request is pending, because bindService registers the
			// connection right away; both flags are then cleared so onStart binds again.
			unbindService(playerConnection);
			serviceBound = false;
			serviceStartRequested = false;
		}
		// Unregister audio service receiver
		if (audioServiceReceiver != null) {
			// Each receiver is unregistered and its field nulled, so onStart creates and registers
			// a new one.
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		// Unregister ringtone receiver
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		// Unregister playlist manager receiver
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Make sure references to controls are whacked
		trackTitleView = null;
		// Cleared so the next setTrackTitle and updatePlaybackUi look the views up again.
		seekBar = null;
		// Also clears any pending spinner request.
		hideProgress();
		// Tell activity tracker that we're no longer ready
		ActivityTracker.onStop(this);
	}
	//
	@Override
	protected void onUserLeaveHint() {
		final AudioService audioService = this.audioService;
	}
    
    //
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_TRACK_PROGRESS = 3;
    private static final int DIALOG_ABOUT = 0;
    //
	private ImageView coverView;
}
