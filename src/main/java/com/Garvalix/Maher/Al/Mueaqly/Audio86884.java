/*
 * Shows a playlist of audio tracks with playback controls, a seek bar, context actions and an
 * options menu, and drives playback by sending intents to the audio service. onStart binds to that
 * service and registers three broadcast receivers; onStop unbinds and unregisters them. The
 * playlist is either built straight from resource arrays or, when expandable, loaded or expanded
 * by the playlist manager service, whose broadcasts come back through the playlist receiver.
 * Shuffle and repeat modes are kept in shared preferences and copied onto both the activity's and
 * the service's playlists.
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

public class Audio86884 extends SherlockListActivity implements View.OnClickListener {
	private static boolean showStartupHint = true;
	
	/**
	 * The playlist shown in the list. The receivers read and replace it directly, and it stays
	 * null until a build, load or expansion produces one.
	 */
	Playlist playlist;
	/**
	 * Added to visible list positions to get playlist indexes. It is private and never assigned in
	 * this class, so it stays 0 and list positions equal playlist indexes.
	 */
	private int playlistOffset;
	/**
	 * True when the playlist comes from the manager service. It decides between loading and
	 * building in onCreate, reloading in onRestart and saving in onStop, and it survives
	 * recreation through the instance state bundle.
	 */
	private boolean playlistExpandable;
	
	/**
	 * Switches for the share and context-menu actions. None of them is reassigned in this class,
	 * so each stays true.
	 */
	private boolean shareAllowed = true;
	private boolean shareEnabled = true;
	private boolean ringtoneAllowed = true;
	private boolean alarmAllowed = true;
	private boolean notificationAllowed = true;
	
	/**
	 * Refresh action item from the last onCreateOptionsMenu, or null before the menu exists or
	 * when the refresh action was removed; show/hideRefreshIndicator swap its action view.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Set when the refresh indicator was requested before refreshMenuItem existed;
	 * onCreateOptionsMenu shows the indicator once the item is found.
	 */
	private boolean refreshPending;
	/**
	 * Keeps the refresh item in the options menu; it is only set when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	
	/**
	 * Looked up lazily, looked up again by updateSeekBar, and cleared in onStop; the receivers
	 * check it for null before use.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	
	/**
	 * When set, bindListAdapter may start track 0 after binding, then clears it; onCreate resets
	 * it to false.
	 */
	boolean pendingSync;
	boolean autoPlayPending = false;
	
	private ImageView frostingView;
	
	private boolean retainingConfiguration;
	
	/**
	 * Content view of the track info dialog, inflated in onCreateDialog and filled in
	 * onPrepareDialog.
	 */
	private View trackInfoView;
	/**
	 * Whether the track info dialog is up. It is saved across recreation, and while it is set
	 * onCreate loads the playlist with a max age of 0 instead of PLAYLIST_MAX_AGE.
	 */
	boolean showingTrackInfo;
	
	private PlayerType playerType = PlayerType.STREAM;
	
	private TextView trackTitleView;
	/**
	 * Last text given to setTrackTitle. The receivers compare it with the no-track string, and it
	 * is restored from the instance state bundle.
	 */
	String statusText;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/**
	 * Created once by showMessage and reused, with its text changed before each show.
	 */
	private Toast toast = null;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
	 * and cleared.
	 */
	private Parcelable savedListState;
	
	/**
	 * Track whose info is requested. It is set before the progress dialog is shown, read in
	 * onPrepareDialog, and saved in the bundle so a pending request survives recreation.
	 */
	AudioItem trackInfoItem;
	/**
	 * Values shown by the track info dialog; onPrepareDialog hides the heading, underline and text
	 * of any that is null or empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the dialog's scroll view, captured in onSaveInstanceState.
	 */
	int trackInfoScrollY;

	// This task is used by a context menu item "Track Info" to asynchronously read metadata.
	TrackInfoTask pendingLoadTask;
	
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * -1 means the theme is not yet resolved; onCreate fills it from ActionBarHelper.
	 */
	int themeId = -1;	
		
	/**
	 * Ids for showDialog; onCreateDialog builds the dialog for each one.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
		
	/**
	 * Non-null only while registered: onStart creates and registers each receiver, and onStop
	 * unregisters and clears it.
	 */
	private Audio86884$AudioServiceReceiver audioServiceReceiver;
	private Audio86884$SetRingtoneReceiver setRingtoneReceiver;
	private Audio86884$PlaylistManagerReceiver playlistReceiver;
	
	/**
	 * File name the playlist manager loads from and saves to.
	 */
	private static final String PLAYLIST_FILENAME = "Audio86884_playlist.json";
	
	// Maximum age of a saved playlist before it is loaded again (one day).
	private static final long PLAYLIST_MAX_AGE = 86400000L;
	
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheRefreshTask8 pendingExpandTask;	
	
	BackgroundTask backgroundTask;
	
	/**
	 * Makes the elapsed time blink while paused; startTimeBlink and stopTimeBlink control it.
	 */
	ProgressUpdater5 timeBlinker = new ProgressUpdater5(new BlinkTaskTwo(this));
	
	// Flag true while service is connected.
	boolean serviceConnected = false;
	/**
	 * Keeps onStart and playTrack from calling bindService again while a bind is outstanding.
	 * onStop clears it, unbinding a pending or connected bind.
	 */
	private boolean serviceBindRequested = false;

	/**
	 * Bound playback service, or null before it connects and after onDestroy. Controls test it,
	 * directly or through isPlaylistPlaying, before use.
	 */
	AudioService audioService;
	/**
	 * Cache service. When it is null, downloads and deletions go through startService intents
	 * instead of direct calls.
	 */
	AudioCacheService audioCacheService;
	
	boolean bindingRequested;
	 
	/**
	 * Connection passed to bindService in onStart and playTrack, and to unbindService in onStop.
	 */
	private ServiceConnection playbackConnection = new PlaybackServiceConnectionTwo(this);
	private ServiceConnection cacheConnection = new CacheServiceConnectionTwo(this);
	/**
	 * Preferences file holding REPEAT_MODE and PLAYLIST_MODE; the list position and player state
	 * go to getPreferences instead.
	 */
	private static final String PODCAST_PREFS_NAME = "com.Garvalix.Maher.Al.Mueaqly.AudioActivity";
	
	/**
	 * Posts the track info error toast and the updater so they run after onPrepareDialog returns.
	 */
	private final Handler uiHandler = new Handler();
	private int displayRotation = -1;
		
	/**
	 * updateSeekBar posts this one second later while the service is playing.
	 */
	Runnable seekBarUpdater = new ProgressUpdater4(this);
	
	/**
	 * Builds "title (album, artist, year)", dropping missing parts together with their commas,
	 * then appends the URI when the item shows it. Without a title it uses the URI alone. Example:
	 * title "A", no album, artist "B", year "1999" gives "A (B, 1999)". The result is wrapped in
	 * the listening_to format, and a null item formats an empty string.
	 */
	private String describeTrack(AudioItem audioItem){
		String trackInfoText = "";
		
		if (audioItem != null) {
			String title = audioItem.getTitle();
			if ((title != null) && (title.length() > 0)) {
				trackInfoText = title;
				
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String year = audioItem.getYear();
				
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);
				
				if (hasAlbum || hasArtist || hasYear) {
					trackInfoText = trackInfoText + " (";
					if (hasAlbum) {
						trackInfoText = trackInfoText + album;
						if (hasArtist) {
							trackInfoText = trackInfoText + ", " + artist;
						}
						if (hasYear) {
							trackInfoText = trackInfoText + ", " + year;
						}
					}
					else if (hasArtist) {
						trackInfoText = trackInfoText + artist;
						if (hasYear) {
							trackInfoText = trackInfoText + ", " + year;
						}
					}
					else if (hasYear) {
						trackInfoText = trackInfoText + year;
					}
					
					trackInfoText = trackInfoText + ")";
				}
				
				if (audioItem.showsUri()) {
					if (trackInfoText.length() > 0) {
						trackInfoText = trackInfoText + " ";
					}
					String description = audioItem.getUri();
					trackInfoText = trackInfoText + description;							
				}
			}
			else {
				// Without a title, a non-empty URI stands in; otherwise the text stays empty.
				String mediaUrl = audioItem.getUri();
				if ((mediaUrl != null) && (mediaUrl.length() > 0)) {
					trackInfoText = audioItem.getUri();
				}
			}
		}
		
		// Whatever was built becomes the single argument of the listening_to string resource.
		trackInfoText = getString(R.string.listening_to, trackInfoText);
		return trackInfoText;
	}
	
	/**
	 * setAsRingtone
	 * 
	 * Starts the service that sets the specified track as ringtone, notification or alarm sound. 
	 */
	private void setAsRingtone(int listPosition, int ringtoneType) {
		
		// If the external storage is ready, proceed. Otherwise show a message.
		boolean isExternalStorageReady = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		
		// Checks run in this order: storage mounted, playlist present, valid index, not a live
		// stream, ringtone allowed on this device. Each failure shows a long toast and stops.
		if (isExternalStorageReady) {
			if (playlist == null) {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			else {
				AudioItem audioItem = null;
				// An out-of-range position leaves audioItem null, which reports the selection
				// error instead of throwing.
				if (playlist.isValidIndex(listPosition)) {
					audioItem = playlist.getItem(listPosition);		
				}
				
				if (audioItem == null) {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
				else if (audioItem.getType().isLiveStream()) {
					// getRingtoneTypeLabel throws IllegalArgumentException for a type other than
					// ringtone, notification or alarm.
					String typeString = getRingtoneTypeLabel(ringtoneType);
					
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeString), Toast.LENGTH_LONG).show();
				}
				else {
					boolean isCellularDevice = isCellularDevice();
					
					// Menu item to set a ringtone is only enabled for cellular devices, but we
					// also check that here in case it gets called some other way.
					if (!isCellularDevice && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						// The service gets the item, the playlist folder and the type; its result
						// returns as a RINGTONE_SET or ERROR broadcast to setRingtoneReceiver.
						Intent serviceIntent = new Intent(this, SetRingtoneService.class);
						
						serviceIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.AUDIO_ITEM", audioItem);
						serviceIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						serviceIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						
						startService(serviceIntent);
					}
				}
			}			
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager to load the saved file, passing the max age in milliseconds. The
	 * outcome arrives at playlistReceiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the
	 * second one triggers expandPlaylist.
	 */
	private void loadPlaylist(long maxPlaylistAge) {
		Intent serviceIntent = new Intent("com.Garvalix.Maher.Al.Mueaqly.Audio86884.PlaylistManager.action.LOAD", null, this, Audio86884_PlaylistManager.class);
		serviceIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		serviceIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.MAX_AGE_MILLISECS", maxPlaylistAge);
		
		startService(serviceIntent);
	}
	
	/**
	 * Creates the playlist adapter on the first call and otherwise swaps the playlist into the
	 * existing adapter, then scrolls to the position saved by savePlaybackState. If pendingSync is
	 * set and the service is bound, it may start track 0 and then clears pendingSync. A null
	 * listView makes it do nothing.
	 */
	void bindListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio86884));
			}
			else {
				// Set the playlist on the existing list adapter.
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			
			// Restore the saved list position.
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				
				// Uses getListView() rather than the argument; the defaults of 0 put the first row
				// at the top.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			if (pendingSync && (playlist != null) && (audioService != null)) {
				boolean isNewPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

				// Track 0 starts when the service is stopped, or when it is active with a playlist
				// other than this one (the local flag holds the isSamePlaylist result).
				if (audioService.isStopped() || (audioService.isActive() && !isNewPlaylist)) {
					playTrack(0);
				}
				
				pendingSync = false;
			}
		}		
	}
	
	/**
	 * SHUFFLE shows the on icon; SEQUENTIAL and any other order show the off icon. A missing
	 * indicator view is skipped.
	 */
	private void updateShuffleIcon(PlayOrder orderMode) {
		ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIcon != null) {
			switch (orderMode) {
				case SHUFFLE: {
					shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				}

				case SEQUENTIAL: 
				default: {
					shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				}
			}
		}
	}
	
	/**
	 * Applies the order to the activity playlist and the service playlist, shuffling each when
	 * shuffle turns on. It then updates the icon, stores the mode under PLAYLIST_MODE and shows
	 * the message if it is non-empty.
	 */
	private void setShuffleMode(PlayOrder orderMode, String message) {
		// Store the shuffle mode in the playlist.
		if (playlist != null) {
			playlist.setPlayOrder(orderMode);
		
			// If we are turning shuffle on, make sure the shuffle order is randomized.
			if (orderMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		// Store the shuffle mode in the playlist of the audio service if it is running.
		Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(orderMode);

			// If we are turning shuffle on, make sure the shuffle order is randomized.
			if (orderMode == PlayOrder.SHUFFLE) {
				// A service playlist that already has the activity playlist's order is not
				// shuffled a second time. Without an activity playlist, the service playlist is
				// shuffled.
				if ((playlist == null) || !servicePlaylist.hasSameOrder(playlist)) {
					servicePlaylist.shuffle();
				}
			}
		}
		
		// Update the view to show the proper icon.
		updateShuffleIcon(orderMode);			
		
		// Store the shuffle mode preference.
		SharedPreferences prefs = getSharedPreferences(PODCAST_PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("PLAYLIST_MODE", orderMode.name());
				// commit writes before returning, so getShuffleMode reads the new value on the
				// next call.
				prefsEditor.commit();
			}
		}
		
		if ((message != null) && (message.length() > 0)) {
			showMessage(message);
		}
	}
	
	/**
	 * Maps OFF, ONE_TRACK and ALL_TRACKS to their icons; any other value shows the off icon.
	 */
	private void updateRepeatIcon(RepeatMode repeatMode) {
		ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);

		if (repeatIcon != null) {
			switch (repeatMode) {
				case OFF: {
					repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				}

				case ONE_TRACK: {
					repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				}

				case ALL_TRACKS: {
					repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				}

				default: {
					repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				}
			}
		}
	}
	
	/**
	 * Sets the mode on the service through its own setter and on the activity playlist, whichever
	 * exist. It then updates the icon, stores REPEAT_MODE and shows the message if it is
	 * non-empty.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIcon(repeatMode);

		SharedPreferences prefs = getSharedPreferences(PODCAST_PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", repeatMode.name());
				prefsEditor.commit();
			}
		}
		
		if ((message != null) && (message.length() > 0)) {
			showMessage(message);
		}
	}
	
	/**
	 * Shows a short toast and ignores null or empty text.
	 */
	private void showMessage(String message) {
		if ((message != null) && (message.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	/**
	 * Shows pause and hides play only when isServiceRunning is true and the service holds this
	 * activity's playlist; otherwise it shows play and hides pause. Example: a Preparing broadcast
	 * passes true, yet a service playing another playlist still leaves play visible. Both buttons
	 * are looked up once and cached.
	 */
	void updatePlayPauseButtons(boolean isServiceRunning) {
		boolean isPlaying = isServiceRunning && isPlaylistPlaying();
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}	
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);	
			}	
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Returns true if the cached file of the given track exists.
	 */
	boolean isCached(String uri) {
		// An unbound cache service or a null or empty URI gives false before any path lookup.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * Marks index as current, hands the playlist to the service and starts it with the play action
	 * and a TRACK_INDEX extra. It binds if the service is not connected and otherwise refreshes
	 * the seek bar at once. Nothing is sent when audioService is null or the adapter has no item
	 * at index.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		
		// The item is read from the adapter, so an adapter must be set before any track is played.
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);

		if (audioItem != null) {
			// We have to be more assertive than usual in passing the current playlist to 
			// ensure that the service has the shuffle and repeat modes set by the user.
			if (audioService != null) {				
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);

				Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				
				serviceIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.TRACK_INDEX", index);				
				startService(serviceIntent);
				
				// Dropping the cached title view makes the next updateSeekBar on a prepared
				// service rewrite the title from the service.
				trackTitleView = null;
				
				// Binding here also sets serviceBindRequested, so onStart does not bind again and
				// onStop unbinds.
				if (!serviceConnected) {
					serviceBindRequested = true;
					bindService(serviceIntent, playbackConnection, Context.BIND_AUTO_CREATE);				
				}
				else {
					updateSeekBar();
				}
			}
		}
	}
	
	/**
	 * Brings the playlist of the audio service in line with the given playlist and
	 * hands the playlist to the service.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// Nothing happens without a service or with a null newPlaylist. If the service already has
		// a playlist, newPlaylist may take over its current track and always takes its player
		// state before being handed over; otherwise it is handed over as is.
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				
				// When the service holds the same playlist (same id) as the new one, the index is
				// carried over before the player state is copied.
				if (!servicePlaylist.matches(playlist) || servicePlaylist.isSamePlaylist(newPlaylist)) {
					// Reached when the service playlist does not match the activity's or has
					// newPlaylist's id. In the first case a different id returns here, leaving the
					// service untouched.
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					
					int currentTrack = servicePlaylist.getCurrentIndex();
					
					// If the stored index is unset or no longer points at the item the service is
					// playing, the index is searched from the playing item, first by item and then
					// by URI; a miss leaves -1.
					if ((currentTrack == -1) || !AudioItem.isSame(servicePlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
						AudioItem trackSelection = audioService.getCurrentItem();
						if (trackSelection != null) {
							currentTrack = newPlaylist.indexOf(trackSelection);
							if (currentTrack == -1) {
								currentTrack = newPlaylist.indexOfUri(trackSelection.getUri());
							}
						}
						else {
							currentTrack = -1;
						}
					}
					
					// An index of -1 or out of range leaves newPlaylist's current index as it was.
					if (newPlaylist.isValidIndex(currentTrack)) {
						newPlaylist.setCurrentIndex(currentTrack);
					}
				}
				
				// Also reached when the branch above was skipped because the service playlist
				// matched the activity's and had a different id.
				newPlaylist.setPlayerState(audioService.getState());
			}
			
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	private void setTotalTime(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}
	
	/**
	 * Maps a RingtoneManager type to its label; any other value throws IllegalArgumentException.
	 */
	private String getRingtoneTypeLabel(int type) {
		String typeString;
		
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE: {
				typeString = getString(R.string.ringtone);
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION: {
				typeString = getString(R.string.notification_sound);
				break;
			}
			case RingtoneManager.TYPE_ALARM: {
				typeString = getString(R.string.alarm_sound);
				break;
			}
			default: {
				throw new IllegalArgumentException("Invalid type: " + type);
			}
		}
		
		return typeString;
	}
	
	void setCurrentTime(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}
	
	final void setTrackTitle(String trackTitle) {
		// Save status in case user leaves the activity and returns while status persists.
		statusText = trackTitle;
		
		// The view is cached, and playTrack and onStop clear the cache so the next call looks it
		// up again.
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}
	
	/**
	 * Starts the playlist manager service to expand the playlist.
	 */
	final void expandPlaylist() {
		// Builds a playlist with the fixed URI, the stored shuffle and repeat modes and this class
		// as owner. It publishes that playlist as the manager's current one and sends the four
		// resource array ids for the manager to fill it, asking it to save afterwards.
		// PLAYLIST_EXPANDED or ERROR comes back to playlistReceiver.
		Intent serviceIntent = new Intent("com.Garvalix.Maher.Al.Mueaqly.Audio86884.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio86884_PlaylistManager.class);

		Playlist pendingPlaylist = new PlaylistExpander(this)
			.setUri("Audio86884/playlist_515306_530702_86884")
			.setBuildMode(PlaylistBuildMode.AUTOMATIC)
			.setPlayOrder(getShuffleMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		
		// If the builder returns null, the user is told and the list is bound to whatever playlist
		// the activity already holds, which may be null.
		if (pendingPlaylist != null) {
			Audio86884_PlaylistManager.setCurrentPlaylist(pendingPlaylist);

			serviceIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILES_RES_ID", R.array.Audio86884_track_files);
			serviceIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio86884_track_titles);
			serviceIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio86884_track_descriptions);
			serviceIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio86884_track_types);
			serviceIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			serviceIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(serviceIntent);
			
			// Make the progress indicator visible while expanding.
			showRefreshIndicator();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			
			bindListAdapter(getListView());
		}
	}
	
	/**
	 * Reads REPEAT_MODE from preferences with OFF as the default; valueOf throws
	 * IllegalArgumentException for a stored name that is not a RepeatMode constant. The fallback
	 * order below is playlist, then service, then OFF.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;

		// First try to load the repeat mode from activity preferences.
		SharedPreferences prefs = getSharedPreferences(PODCAST_PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = Enum.valueOf(RepeatMode.class, 
					prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}

		// If that didn't work, get repeat mode from the playlist.
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			}
			else {
				repeatMode = RepeatMode.OFF;
			}
		}

		return repeatMode;
	}
	
	/**
	 * Reads PLAYLIST_MODE from preferences with SEQUENTIAL as the default; valueOf throws for an
	 * unknown stored name. The fallback order below is playlist, then service, then SEQUENTIAL.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder shuffleMode = null;
		
		// First try to load the playlist mode from activity preferences.
		SharedPreferences prefs = getSharedPreferences(PODCAST_PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			shuffleMode = Enum.valueOf(PlayOrder.class, 
					prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}

		// If that didn't work, get shuffle mode from the playlist.
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getPlayOrder();
			}
			else if (audioService != null) {
				shuffleMode = audioService.getPlayOrder();
			}
			else {
				shuffleMode = PlayOrder.SEQUENTIAL;
			}
		}
		
		return shuffleMode;
	}
	
	/**
	 * Updates the shuffle and repeat indicators from the stored modes.
	 */
	void updateModeIndicators() {
		updateShuffleIcon(getShuffleMode());
		updateRepeatIcon(getRepeatMode());
	}
	
	/**
	 * Records the first visible row and its pixel offset so bindListAdapter can restore the scroll
	 * with setSelectionFromTop. It also stores the playlist's player state name and current index.
	 * Example: with row 7 first and scrolled 12 px up, it stores listIndex 7 and listTop -12.
	 */
	private void savePlaybackState() {
		int listIndex;
		int listTop;
		
		listIndex = getListView().getFirstVisiblePosition();
		View listItem = getListView().getChildAt(0);
		// An empty list has no child, so the offset falls back to 0.
		listTop = (listItem == null) ? 0 : listItem.getTop();
		
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}		
	}
	
	/**
	 * True when the service is bound and holds a playlist with the same identity as this
	 * activity's; it does not check whether audio is actually playing.
	 */
	final boolean isPlaylistPlaying() {
		boolean isPlaylistPlaying = 
			(audioService != null)
			&& (playlist != null)
			&& playlist.isSamePlaylist(audioService.getPlaylist());
		
		return isPlaylistPlaying;
	}
	
	/**
	 * Treats the device as cellular unless a TelephonyManager exists and reports PHONE_TYPE_NONE,
	 * so a missing manager counts as cellular.
	 */
	private boolean isCellularDevice() {
		boolean isCellularDevice = true;
		
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);		
		if ((telephonyManager != null) && (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)) {
			isCellularDevice = false;
		}
		
		return isCellularDevice;
	}
	
	/**
	 * Builds plain-text ACTION_SEND text. It prefers the prepared service's now-playing text plus
	 * URI, then the activity playlist's current track, and finally the app title, each in the
	 * listening_to format.
	 */
	private Intent createShareIntent() {
		String statusText = "";
		
		if ((audioService != null) && audioService.isPrepared()) {
			String title = audioService.getNowPlayingText();
			// The no-track placeholder is never shared as a title.
			if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track))) {
				statusText = getString(R.string.listening_to, title);
			}
			
			AudioItem audioItem = audioService.getCurrentItem();
			if ((audioItem != null) && audioItem.showsUri()) {
				String description = audioItem.getUri();
				if (statusText.length() > 0) {
					statusText = statusText + " ";
				}
				statusText = statusText + description;
			}			
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			statusText = describeTrack(playlist.getCurrentItem());
		}
		
		// If we still have no text, fall back to the title of the app.
		if (statusText.length() == 0) {
			statusText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}

		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, statusText);
		return shareIntent;
	}
	
	private void showRefreshIndicator() {
		// The menu item may not exist yet; remember the request until it does.
		if (refreshMenuItem != null) {
			// A progress layout replaces the refresh icon as the item's action view.
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		}
		else {
			refreshPending = true;
		}
	}
	
	/**
	 * Clears the action view and any deferred request, so a later onCreateOptionsMenu does not
	 * show the indicator again.
	 */
	final void hideRefreshIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		
		refreshPending = false;
	}	
	
	/**
	 * Resets the seek bar and the elapsed time.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		
		setCurrentTime("0:00");
	}
	
	/**
	 * Stops blinking and shows the elapsed time.
	 */
	void stopTimeBlink() {
		// Makes the elapsed-time view visible after stopping the blinker; skipped when that view
		// has not been looked up yet.
		if ((timeBlinker != null) && (currentTimeView != null)) {
			timeBlinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	void startTimeBlink() {
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}
	
	/**
	 * Looks the seek bar up on every call. When the service holds this playlist, the bar is
	 * enabled. If the service is also prepared, max comes from the duration and progress from the
	 * position, with -1 shown as 0:00 for both times, and seekBarUpdater runs after 1000 ms while
	 * playing. A new seek listener is then set and the buttons synced; otherwise the bar is
	 * disabled.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		
		if (seekBar != null) {
        	if ((audioService != null) && isPlaylistPlaying()) {
            	seekBar.setEnabled(true);
        		
        		if (audioService.isPrepared()) {
        			seekBar.setMax(audioService.getDuration());
        			
        			if (trackTitleView == null) {
        				setTrackTitle(audioService.getNowPlayingText());
            		}
        			
    				int seekPosition = audioService.getPosition();
    				if (seekPosition != -1) {
    					seekBar.setProgress(seekPosition);
    					setCurrentTime(TimeFormatter.format(seekPosition));    					
    				}
    				else {
    					seekBar.setProgress(0);
    					setCurrentTime("0:00");
    				}
    			
    				int totalTime = audioService.getDuration();
    				
    				if (totalTime != -1) {
    					setTotalTime(TimeFormatter.format(totalTime));
    				}
    				else {
    					setTotalTime("0:00");
    				}
    				
    				// Start updating interval if playing.
    				if (audioService.isPlaying()) {
    					// Each call posts one more delayed run of seekBarUpdater.
    					seekBar.postDelayed(seekBarUpdater, 1000);
    				}
    			}
        		else {
        			seekBar.setProgress(0);
        		}
        		
        		seekBar.setOnSeekBarChangeListener(new SeekBarListener4(this));
        		
				updatePlayPauseButtons(audioService.isPlaying());   	
        	}
        	else {
            	seekBar.setEnabled(false);
        	}

		}
	}
	
	/**
	 * Publishes the activity's playlist as the manager's current playlist before starting the
	 * service, because the intent carries only the file name. PLAYLIST_SAVED then reaches
	 * playlistReceiver, which ignores it.
	 */
	final void savePlaylist() {
		Intent serviceIntent = new Intent("com.Garvalix.Maher.Al.Mueaqly.Audio86884.PlaylistManager.action.SAVE", null, this, Audio86884_PlaylistManager.class);
		serviceIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio86884_PlaylistManager.setCurrentPlaylist(playlist);
		
		startService(serviceIntent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Dispatches the control buttons. Play, pause and stop become service intents. Prev and next
	 * go to the service when it holds this playlist, move the current index locally otherwise, and
	 * show an error without a playlist. The shuffle and repeat boxes toggle the stored modes.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The playlist is handed over first so play uses the current index and modes;
					// the index defaults to 0 without a playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();

					Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					
			        int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;

			        serviceIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.TRACK_INDEX", trackIndex);				
					serviceIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.PLAYER_TYPE", 0);				
					startService(serviceIntent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					
					startService(serviceIntent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					
					startService(serviceIntent);
				}
			}
			else if (id == R.id.prev) {
				if (isPlaylistPlaying()) {
					Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					
					startService(serviceIntent);
				}
				else if (playlist != null) {
					// Only the highlighted row moves, so the list is redrawn to show it.
					playlist.previous();

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isPlaylistPlaying()) {
					Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					
					startService(serviceIntent);
				}
				else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				PlayOrder currentMode = getShuffleMode();
				
				// Any stored mode other than SEQUENTIAL switches shuffle off.
				if (currentMode == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				RepeatMode currentMode = getRepeatMode();
				
				// Repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, each step with its own toast.
				switch (currentMode) {
					case OFF: {
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					}
					case ONE_TRACK: {
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					}
					case ALL_TRACKS: {
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					}
					default: {
						break;
					}
				}
			}			
		}	
	}
	
	/**
	 * The item id carries the visible list position and the group id selects the action. Each
	 * listed group reports the item handled even when its action is disabled or finds nothing, and
	 * other groups fall through to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean isHandled = false;

		int listPosition = item.getItemId();
		if (listPosition != -1) {
			// Convert visible list index to a playlist index.
			listPosition = playlistOffset + listPosition;

			switch (item.getGroupId()) {
				// 01, 02, 03, 04 and 06 are octal literals equal to 1, 2, 3, 4 and 6, the group
				// ids used in onCreateContextMenu.
				case 01: { // Ringtone
					if (ringtoneAllowed) {
						setAsRingtone(listPosition, RingtoneManager.TYPE_RINGTONE);
					}
					
					isHandled = true;
					break;
				}

				case 02: { // Notification Sound
					if (notificationAllowed) {
						setAsRingtone(listPosition, RingtoneManager.TYPE_NOTIFICATION);
					}
					
					isHandled = true;
					break;
				}

				case 03: { // Alarm Sound
					if (alarmAllowed) {
						setAsRingtone(listPosition, RingtoneManager.TYPE_ALARM);
					}
					
					isHandled = true;
					break;
				}
				
				case 04: { // Share
					if (shareAllowed) {
						Intent shareIntent = null;
						
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(listPosition);
							if (audioItem != null) {
								String statusText = describeTrack(audioItem);
								
								// If we still have no text, fall back to the title of the app.
								if (statusText.length() == 0) {
									statusText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
								}
								
								shareIntent = new Intent(android.content.Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, statusText);									
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}

					isHandled = true;
					break;
				}
				
				// Both branches store the same item; the live-stream split happens later in
				// onPrepareDialog.
				case 06: { // Track Info item
					if (playlist != null) {						
						AudioItem audioItem = playlist.getItem(listPosition);
						if (audioItem != null) {
							// Show the progress dialog; preparing it starts the task that reads the track info.
							if (audioItem.getType().isLiveStream()) {
								trackInfoItem = audioItem;

								showDialog(DIALOG_GETTING_TRACK_INFO);
							}
							else {
								trackInfoItem = audioItem;

								showDialog(DIALOG_GETTING_TRACK_INFO);
							}						
						}
					}

					isHandled = true;
					break;
				}
				
				// With a bound cache service the download is requested directly; otherwise a
				// DOWNLOAD intent starts the cache service with the URI and AUTOPLAY true. Live
				// streams and items that are not downloadable are ignored.
				case 11: { // download and play
					if (playlist != null) {						
						AudioItem audioItem = playlist.getItem(listPosition);
						if ((audioItem != null) && audioItem.isDownloadable()) {
							if (!audioItem.getType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(audioItem.getUri(), false, true);
								}
								else {
									Intent cacheIntent = new Intent("com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									cacheIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI", audioItem.getUri());
									cacheIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.AUTOPLAY", true);

									startService(cacheIntent);
								}
							}
						}
					}

					isHandled = true;
					break;
				}
				
				// Same as group 11, but the intent carries AUTOPLAY false.
				case 12: { // download without playing
					if (playlist != null) {						
						AudioItem audioItem = playlist.getItem(listPosition);
						if ((audioItem != null) && audioItem.isDownloadable()) {
							if (!audioItem.getType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(audioItem.getUri(), false, false);
								}
								else {
									Intent cacheIntent = new Intent("com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									cacheIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI", audioItem.getUri());
									cacheIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.AUTOPLAY", false);

									startService(cacheIntent);
								}
							}
						}
					}
					
					isHandled = true;
					break;
				}
				
				// Cancelling needs the bound cache service; without it nothing happens.
				case 13: { // cancel download
					if (playlist != null && (audioCacheService != null)) {						
						AudioItem audioItem = playlist.getItem(listPosition);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					
					isHandled = true;
					break;
				}
				
				// Groups 14 and 15 both play the selected track through playTrack.
				case 14: {
					playTrack(listPosition);
					
					isHandled = true;
					break;
				}
				
				case 15: {
					playTrack(listPosition);
					
					isHandled = true;
					break;
				}
				
				// Pause, stop and restart act only on the current track of this playlist while the
				// service holds it.
				case 16: { // pause
					if ((audioService != null) && (playlist != null)) {
						boolean isInPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
						boolean isSelectedFile = playlist.isCurrentIndex(listPosition);
						
						if (isInPlaylist && isSelectedFile) {						
							audioService.refresh();
							audioService.setAutoPlay(false);
							
							Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							
							startService(serviceIntent);
						}
					}
					
					isHandled = true;
					break;
				}
				
				case 17: { // stop
					if ((audioService != null) && (playlist != null)) {
						boolean isInPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
						boolean isSelectedFile = playlist.isCurrentIndex(listPosition);
						
						if (isInPlaylist && isSelectedFile) {						
							audioService.refresh();
							audioService.setAutoPlay(false);

							Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							
							startService(serviceIntent);
						}
					}

					isHandled = true;
					break;
				}
				
				// For that track it seeks to 0 and resets the cached progress. For any other track
				// only the cached progress is reset, which needs the cache service. The list is
				// redrawn when either happened.
				case 18: { // play from the start
					if ((audioService != null) && (playlist != null)) {
						boolean isInPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
						boolean isSelectedFile = playlist.isCurrentIndex(listPosition);
						
						boolean isHandled2 = false;
						
						if (isInPlaylist && isSelectedFile) {						
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(listPosition), 0);
							}
							
							isHandled2 = true;
						}
						else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(listPosition), 0);
							
							isHandled2 = true;
						}
						
						if (isHandled2) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					
					isHandled = true;
					break;
				}
				
				// Deletes the cached file directly when the cache service is bound, otherwise
				// through a DELETE intent.
				case 19: { // delete from cache
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(listPosition);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteAudio(audioItem.getUri());	
							}
							else {
								Intent cacheIntent = new Intent("com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI", audioItem.getUri());

								startService(cacheIntent);
							}
						}
					}
					
					isHandled = true;
					break;
				}
				
				default: {
					break;
				}
			}
		}
		
		// Short-circuits, so the superclass only sees items that no case handled.
		return isHandled || super.onContextItemSelected(item);
	}
	
	/**
	 * Inflates the controls, wires click listeners, sets up the action bar and context menu, and
	 * restores dialog and refresh state from a saved bundle. It then either loads the playlist
	 * through the manager or builds it from resources and binds the list.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
        
        // The controls come from a ViewStub inflated here; if inflation yields nothing, the stub
        // is hidden.
        ViewStub controlPlaceholder = (ViewStub) findViewById(R.id.music_controls);
        if (controlPlaceholder != null) {
        	controlPlaceholder.setLayoutResource(R.layout.music_controls);
        	// -1 is View.NO_ID, so the inflated root keeps the id from its own layout.
        	controlPlaceholder.setInflatedId(-1);
        	View controlPlaceholderInflatedView = controlPlaceholder.inflate();
        	if (controlPlaceholderInflatedView == null) {
        		controlPlaceholder.setVisibility(View.GONE);
        	}
        	else {        	
                // Adjust font color now that inflated view has been added.
        		TextView trackTitleView = (TextView) controlPlaceholderInflatedView.findViewById(R.id.track_title);
        		if (trackTitleView != null) {
        			try {
        				trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
        			}
        			catch (IllegalArgumentException e) {
        				// Keep the default color.
        			}
        		}
        	}
        }
        
        if (playButton == null) {
        	playButton = (ImageButton) findViewById(R.id.play);
        }
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);								
		}
		
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}
		
		// Set up the action bar.
		if (themeId == -1) {
			// Resolved once per instance; later recreations start from -1 again.
			themeId = ActionBarHelper.getThemeId(this);
		}
				
		ActionBar actionBar = getSupportActionBar();
		
		if (actionBar != null) {
			ActionBarHelper.setup(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}		
		
        ListView listView = getListView();
        registerForContextMenu(listView);

        View background = findViewById(R.id.background_frosting);
		if (background != null) {
			// ARGB value: alpha 0x7F (127 of 255) over gray 0x333333, so the frosting is about
			// half transparent.
			background.setBackgroundColor(0x7F333333);
		}
		
		boolean isResurrecting;
		// On recreation, track info state, status text and refresh flags come back from the
		// bundle; isResurrecting is true when a track info request or dialog was in progress.
		if (savedInstanceState != null) {
			boolean isShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = isShowingTrackInfo;
			
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			isResurrecting = (trackInfoItem != null) ? true : isShowingTrackInfo;
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
			refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			isResurrecting = false;
		}
		
		// Starting false means the bindListAdapter calls below do not auto-play.
		pendingSync = false;
		// While the manager is still loading, its broadcast will deliver the playlist, so only the
		// flags and the refresh indicator are set up in the else branch.
		if (!Audio86884_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio86884_track_types, R.array.Audio86884_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;

				// A track info request or dialog in progress loads with max age 0 instead of one
				// day.
				loadPlaylist((!showingTrackInfo && !isResurrecting) ? PLAYLIST_MAX_AGE : 0L);
			}
			else {
				// A non-expandable playlist is built synchronously from the four resource arrays
				// and bound at once.
				playlist = new PlaylistExpander(this).setUri("Audio86884/playlist_515306_530702_86884").setResources(this, R.array.Audio86884_track_files, R.array.Audio86884_track_titles, R.array.Audio86884_track_descriptions, R.array.Audio86884_track_types).setBuildMode(PlaylistBuildMode.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				
				bindListAdapter(listView);
			}
		}
		else {
			if (savedInstanceState == null) {
				// The chained assignment gives both flags the same result, and only on a fresh
				// start.
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio86884_track_types, R.array.Audio86884_track_files);
			}
		
			if (Audio86884_PlaylistManager.isExpanding(this)) {			
				showRefreshIndicator();
			}
		}
				
		// Hardware volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		
		ScreenHelper.init(this);
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Adds the context actions for a long-pressed row, using the visible position as item id and
	 * the action as group id for onContextItemSelected. The ringtone entry needs a cellular
	 * device, and a position outside the playlist gets no items.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		
		// The cast relies on the menu being registered only for the list view in onCreate.
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		// Convert visible list index to a playlist index.
		int listPosition = adapterMenuInfo.position + playlistOffset;
		
		if ((playlist != null) && playlist.isValidIndex(listPosition)) {
			AudioItem audioItem = playlist.getItem(listPosition);

			if (audioItem != null) {
				// Show the track name as the menu header.
				String trackTitle = audioItem.getTitle();	

				menu.setHeaderTitle(trackTitle);
				
				menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneAllowed && isCellularDevice()) {
				menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			
			if (notificationAllowed) {
				menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			
			if (alarmAllowed) {
				menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			
			if (shareAllowed) {
				menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Builds each dialog once per id. The track info dialog keeps its content in trackInfoView for
	 * onPrepareDialog, and cancelling the progress dialog goes to TaskCancelListener2.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch (id) {
			case DIALOG_ABOUT: {
				dialog = AboutDialogFactory.create(this);
				break;
			}
			
			case DIALOG_TRACK_INFO: {
				LayoutInflater factory = LayoutInflater.from(this);
		        trackInfoView = factory.inflate(R.layout.audio_track_info, null);
		        
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogOkListener(this))
					.setOnCancelListener(new DialogCancelListener3(this));
				dialog = builder.create();
				
				break;
			}
			
			case DIALOG_GETTING_TRACK_INFO: {
				ProgressDialog progressDialog;
				dialog = progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new TaskCancelListener2(this));
				break;
			}
			
			default: {
				dialog = super.onCreateDialog(id);
			}
		}
		
		return dialog;
	}
	
	/**
	 * Inflates the audio menu, then the default menu. The share provider's intent is built now, so
	 * shared text reflects the state when the menu was created. The refresh item is kept only when
	 * needRefreshAction is set, and a deferred indicator request is shown then.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareEnabled) {
			MenuItem sharedItem = menu.findItem(R.id.share);
			
			if (sharedItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) sharedItem.getActionProvider();
				
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}		
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
				
		inflater.inflate(R.menu.default_options_menu, menu);
	
		if (needRefreshAction) {		
			refreshMenuItem = menu.findItem(R.id.refresh);
			
			if (refreshPending) {
				showRefreshIndicator();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a pending track info task, drops the item and the service reference, and clears the
	 * frosting view's drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		
		super.onDestroy();
		
		AudioService audioService = this.audioService;
		
		if (pendingLoadTask != null) {
			pendingLoadTask.cancel(true);
			pendingLoadTask = null;
		}
		
		trackInfoItem = null;
		
		this.audioService = null;
		
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	/**
	 * A tap plays the tapped track; with playlistOffset 0 the list position is the playlist index.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int listPosition, long id) {
		// Convert visible list index to a playlist index.
		int playlistPosition = playlistOffset + listPosition;

		if (playlistPosition >= 0) {
			playTrack(playlistPosition);
		}

		super.onListItemClick(listView, view, listPosition, id);		
	}
	
	/**
	 * processed starts true. The shuffle items, and the repeat items without a playlist, set it
	 * false so ActionBarHelper and the superclass also see them.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = true;
	
		Intent intent;
		int itemId = item.getItemId();
		if (itemId == R.id.stop) {
			if (audioService != null) {
				intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				
				startService(intent);
			}
		}
		else if (itemId == R.id.refresh) {		
			// Save the list position and playback state before the playlist is expanded.
			savePlaybackState();
			expandPlaylist();
		}
		else if (itemId == R.id.share) {
			startActivity(createShareIntent());
		}
		else if (itemId == R.id.shuffle_mode_on) {
			setShuffleMode(PlayOrder.SHUFFLE, null);
			// Left unprocessed, so the item still passes on after the mode is set.
			processed = false;
		}
		else if (itemId == R.id.shuffle_mode_off) {
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			processed = false;
		}		
		else if (itemId == R.id.repeat_mode_off) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			}
			else {
				processed = false;
			}
		}
		else if (itemId == R.id.repeat_mode_single) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
			else {
				processed = false;
			}
		}		
		else if (itemId == R.id.repeat_mode_all) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
			else {
				processed = false;
			}
		}
		else if (itemId == R.id.goto_current_track) {
			// The no-current-track toast is shown in every case.
			if (playlist != null) {
				AudioService audioService = this.audioService;
			}

    		Toast.makeText(this,  R.string.no_current_track, Toast.LENGTH_LONG).show();
		}
		else {
			processed = false;
		}
		
		return processed || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the list scroll and player state whenever the screen leaves the foreground, so
	 * bindListAdapter can restore the position later.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		
		super.onPause();
		
		// Save list position and playback state.
		savePlaybackState();
		
		retainingConfiguration = false;		
	}

	// Called right before showing the dialog. 
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		// Nothing is filled unless showingTrackInfo is set. Each of artist, album, year, shoutcast
		// and description shows its heading, underline and text only when non-empty; the title
		// falls back to track_has_no_title.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						titleView.setText(trackInfoTitle);
					}
					else {
						titleView.setText(getString(R.string.track_has_no_title));	
					}
				}

				View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				View artistUnderlineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);

				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}

					if (artistUnderlineView != null) {
						artistUnderlineView.setVisibility(View.VISIBLE);
					}
					
					if (artistView != null) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}

					if (artistUnderlineView != null) {
						artistUnderlineView.setVisibility(View.GONE);
					}
					
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}
				
				View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
				View albumUnderlineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}

					if (albumUnderlineView != null) {
						albumUnderlineView.setVisibility(View.VISIBLE);
					}
					
					if (albumView != null) {
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}

					if (albumUnderlineView != null) {
						albumUnderlineView.setVisibility(View.GONE);
					}
					
					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
				}
				
				View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				View yearUnderlineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}

					if (yearUnderlineView != null) {
						yearUnderlineView.setVisibility(View.VISIBLE);
					}
					
					if (yearView != null) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}

					if (yearUnderlineView != null) {
						yearUnderlineView.setVisibility(View.GONE);
					}
					
					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				}
				
				View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastUnderlineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);				
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}

					if (shoutcastUnderlineView != null) {
						shoutcastUnderlineView.setVisibility(View.VISIBLE);
					}
					
					if (shoutcastView != null) {
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}
					
					if (shoutcastUnderlineView != null) {
						shoutcastUnderlineView.setVisibility(View.GONE);
					}
					
					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
				}

				View summaryHeadingView = trackInfoView.findViewById(R.id.description_heading);
				View summaryUnderlineView = trackInfoView.findViewById(R.id.description_line);
				TextView summaryView = (TextView) trackInfoView.findViewById(R.id.description_text);				
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (summaryHeadingView != null) {
						summaryHeadingView.setVisibility(View.VISIBLE);
					}
					
					if (summaryUnderlineView != null) {
						summaryUnderlineView.setVisibility(View.VISIBLE);
					}
					
					if (summaryView != null) {
						summaryView.setText(trackInfoDescription);
						summaryView.setVisibility(View.VISIBLE);
						ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scroll != null) {
							// The scroll restore is posted so it runs after the new text is laid
							// out.
							Runnable r = new ScrollToPosition(this, scroll);
							scroll.post(r);
						}
					}
				}
				else {
					if (summaryHeadingView != null) {
						summaryHeadingView.setVisibility(View.GONE);
					}
					
					if (summaryUnderlineView != null) {
						summaryUnderlineView.setVisibility(View.GONE);
					}
					
					if (summaryView != null) {
						summaryView.setVisibility(View.GONE);
					}
				}
			}
		}
		
		else if (id == DIALOG_GETTING_TRACK_INFO) {
        	// Without an item, an error toast is posted instead of starting a task.
        	if (trackInfoItem == null) {
        		if (uiHandler != null) {
            		Runnable r = new TrackInfoErrorToast3(this);
            		
            		uiHandler.post(r);
        		}
        	}
        	else {
        		AudioItem audioItem = trackInfoItem;
        		trackInfoItem = audioItem;
        		
				boolean isLiveStream = audioItem.getType().isLiveStream();
				
				// Live streams read metadata from the stream URI, assets through a file descriptor
				// under the playlist folder, and other items from the URI as a file. The started
				// task becomes pendingLoadTask so onDestroy can cancel it.
				if (isLiveStream) {
					StreamInfoResultHandlerTwo callback = new StreamInfoResultHandlerTwo(this, audioItem);
					
					LiveStreamTask loadTask = new LiveStreamTask(callback);
					
	        		// Launch the task.
	        		pendingLoadTask = loadTask;
					loadTask.execute(audioItem.getUri());
				}
				else {
					AudioInfoCallback callback = new AudioInfoCallback(this, audioItem);
					
					if (audioItem.isAsset()) {
						MetadataLoaderTask loadTask = new MetadataLoaderTask(callback);
					
		        		// Launch the task.
		        		pendingLoadTask = loadTask;
		        		
		        		try {
							String mediaFile = audioItem.getUri();
							String audioFolder = (playlist != null) ? playlist.getFolder() : null;
							
							// Example: folder "music" and file "a.mp3" give "music/a.mp3"; a null
							// or empty folder uses the file name alone.
							String mediaPath = (audioFolder != null) && !"".equals(audioFolder) ? audioFolder + "/" + mediaFile : mediaFile;
							
							AssetFileDescriptor fileDescriptor = getAssets().openFd(mediaPath);
						
							loadTask.execute(new AssetFileDescriptor[] { fileDescriptor });
						}
			            catch (IOException e) {
							e.printStackTrace();
							
			        		pendingLoadTask = null;
			        		trackInfoItem = null;
			        		
			        		if (uiHandler != null) {
			        			uiHandler.post(new TrackInfoUpdater(this, audioItem));
			        		}
			        	}
				    }
				    else {
						FileTrackInfoTask loadTask = new FileTrackInfoTask(callback);
						
						// Launch the task.
						pendingLoadTask = loadTask;
						loadTask.execute(audioItem.getUri());
				    }
				}
        	}
		}	
	}
	
	/**
	 * Each time the menu is shown, checks the submenu entries matching the stored shuffle and
	 * repeat modes; an unknown repeat mode checks the off entry.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Update the checked values of the submenus.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				PlayOrder shuffleMode = getShuffleMode();
				MenuItem submenuItem = submenu.findItem((shuffleMode == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (submenuItem != null) {
					submenuItem.setChecked(true);
				}
			}
		}
		
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				
				int menuRepeatMode;
				
				switch (repeatMode) {
					case OFF: {
						menuRepeatMode = R.id.repeat_mode_off;
						break;
					}
					
					case ONE_TRACK: {
						menuRepeatMode = R.id.repeat_mode_single;
						break;
					}
					
					case ALL_TRACKS: {
						menuRepeatMode = R.id.repeat_mode_all;
						break;
					}
					
					default: {
						menuRepeatMode = R.id.repeat_mode_off;
						break;
					}
				}
				
				MenuItem submenuItem = submenu.findItem(menuRepeatMode);
				if (submenuItem != null) {
					submenuItem.setChecked(true);
				}
			}
		}		
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * For an expandable playlist it reacts to the manager's last status: EXPANDED starts a new
	 * expansion and SAVED reloads the file with the one-day limit. Other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			
			PlaylistStatus status = Audio86884_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(PLAYLIST_MAX_AGE);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Keep the list view state so it can be restored in onResume().
		savedListState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Applied once and cleared, so later resumes keep the current scroll.
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
					
		ActivityTracker.onResume(this);
	}

	/**
	 * Marks that the instance is being retained across a configuration change; onPause resets the
	 * flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Saves what onCreate and onRestoreInstanceState read back: list state, a pending track info
	 * item, the dialog fields and scroll, the refresh flags, expandability and the status text.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		// Save the list view position so we can return to it on restore.
		savedListState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", savedListState);
		
		// Stored only while a request is pending; onCreate treats its presence as a resurrection
		// of that request.
		if (trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		
		savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		savedInstanceState.putString("StatusText", statusText);
	}
	
	/**
	 * Binds to the audio service unless it is already connected or a bind is pending, registers
	 * each receiver once, then refreshes the seek bar.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityTracker.onStart(this);
		
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		
		playerType = PodcastPreferences.getPlayerType(this);
		
		if (!serviceConnected && !serviceBindRequested) {
			serviceBindRequested = true;
			
			// BIND_AUTO_CREATE creates the service if it is not already running.
			Intent bindIntent = new Intent("com.Garvalix.Maher.Al.Mueaqly.audio.action.START", null, this, AudioService.class);
			bindIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.PLAYER_TYPE", 0);
			bindService(bindIntent, playbackConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Register for broadcasts from the background service.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.Garvalix.Maher.Al.Mueaqly.broadcast.STATE_CHANGED");
			filter.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.POSITION_CHANGED");
			filter.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.TRACK_CHANGED");
			filter.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.ERROR");
			// An intent passes the category test when every category it carries is in the filter,
			// so broadcasts with no categories still match.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	        
			audioServiceReceiver = new Audio86884$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) {
	        	registerReceiver(audioServiceReceiver, filter);
	        }
		}
        
        if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	        
			setRingtoneReceiver = new Audio86884$SetRingtoneReceiver(this);
	        if (setRingtoneReceiver != null) {
	        	registerReceiver(setRingtoneReceiver, filter);
	        }
		}
		
		// Register for broadcasts from the playlist service.
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.Garvalix.Maher.Al.Mueaqly.Audio86884.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86884.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86884.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86884.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86884.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	        
			playlistReceiver = new Audio86884$PlaylistManagerReceiver(this);
	        if (playlistReceiver != null) {
	        	registerReceiver(playlistReceiver, filter);
	        }
		}
				
		// If the service is not bound yet, this only disables the bar.
		updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless a save is already running, cancels a pending expand
	 * task, unbinds, unregisters the receivers and drops cached views, so the next onStart begins
	 * afresh.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if (playlistExpandable && !Audio86884_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
				
		if (pendingExpandTask != null) {
			pendingExpandTask.cancel(true);
			pendingExpandTask = null;
		}
				
		// Unbinds after a connection or an outstanding bind request, then allows the next onStart to bind again.
		if (serviceConnected || serviceBindRequested) {
			unbindService(playbackConnection);
			
			serviceConnected = false;
			serviceBindRequested = false;
		}
			
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		// Cached views are dropped so the next lookups find them again.
		trackTitleView = null;
		seekBar = null;
		
		// Also clears refreshPending, so a stale indicator request is not replayed.
		hideRefreshIndicator();
		
		ActivityTracker.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
}
