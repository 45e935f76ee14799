/*
 * Runs the list screen for one playlist and drives AudioService by starting it with action intents
 * that carry a track index. It learns playback state from broadcasts handled by three receivers,
 * which onStart registers and onStop unregisters. The playlist comes from one of two places.
 * Either it is built straight from the Audio86883 resource arrays, or Audio86883_PlaylistManager
 * loads or expands it, publishes it as its static current playlist and announces it by broadcast.
 * Shuffle and repeat modes are kept in shared preferences and applied to both the activity's
 * playlist and the service's playlist. onStart binds to the service; onStop unbinds, saves and
 * clears the cached views.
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
 * Acts as the click listener that onCreate attaches to play, pause, prev, next and the shuffle and
 * repeat boxes.
 */
public class Audio86883 extends SherlockListActivity implements
		View.OnClickListener {
	/** Context menu groups */
	private static final int CONTEXT_GROUP_RINGTONE = 1;
	private static final int CONTEXT_GROUP_NOTIFICATION_SOUND = 2;
	private static final int CONTEXT_GROUP_ALARM_SOUND = 3;
	private static final int CONTEXT_GROUP_SHARE = 4;
	private static final int CONTEXT_GROUP_TRACK_INFO = 6;
	private static final int CONTEXT_GROUP_START_DOWNLOAD = 11;
	private static final int CONTEXT_GROUP_START_DOWNLOAD_ONLY = 12;
	private static final int CONTEXT_GROUP_PAUSE_DOWNLOAD = 13;
	private static final int CONTEXT_GROUP_PLAY_NOW = 14;
	private static final int CONTEXT_GROUP_PLAY_TRACK = 15;
	private static final int CONTEXT_GROUP_PAUSE_NOW = 16;
	private static final int CONTEXT_GROUP_STOP_NOW = 17;
	private static final int CONTEXT_GROUP_RESTART_NOW = 18;
	private static final int CONTEXT_GROUP_DELETE_DOWNLOAD = 19;

	/** Dialog ids */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	/**
	 * onPrepareDialog starts the info fetch for DIALOG_LOAD, so pendingTrack must be set before
	 * this dialog is shown.
	 */
	private static final int DIALOG_LOAD = 3;

	/** Keys of the saved instance state */
	private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	/**
	 * Holds the parcelled pendingTrack. Finding it on restore means a fetch was under way, and
	 * onCreate then loads with a max age of 0.
	 */
	private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String STATE_STATUS_TEXT = "StatusText";
	/**
	 * Holds refreshSpinning, so a refresh request made before the menu existed survives
	 * recreation.
	 */
	private static final String STATE_START_PROGRESS = "StartProgressWhenActionReady";
	private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String STATE_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";

	/** Keys of the shared preferences */
	private static final String PLAYLIST_MODE_PREFERENCE = "PLAYLIST_MODE";
	/**
	 * Both mode keys live in the shared file named com.Garvalix.Maher.Al.Mueaqly.AudioActivity,
	 * not in getPreferences, and hold enum constant names.
	 */
	private static final String REPEAT_MODE_PREFERENCE = "REPEAT_MODE";

	private static boolean debugEnabled = true;
	private static ThemeHelper themeHelper = new ThemeHelper();

	private CacheRefreshTaskTwo cacheRefreshTask;
	private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * -1 means not yet resolved. onCreate fills it from ActionBarHelper.getThemeId, and it is
	 * passed to the theme and title helpers.
	 */
	int themeIndex = -1;
	/**
	 * The last text given to setTrackTitle. It is saved in instance state, and
	 * AudioServiceReceiver compares it with the no_track string to decide whether to blank the
	 * title.
	 */
	String statusText;

	/** Fields related to manipulating / tracking the UI */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Created on first use by showToast and reused afterwards, so consecutive mode messages update
	 * one toast.
	 */
	private Toast toast = null;
	/**
	 * Read by onStart, playTrack and onStop to choose between binding and unbinding; the only
	 * assignment in this class clears it.
	 */
	boolean serviceBound = false;
	/**
	 * Set as soon as bindService is called, so a second onStart or playTrack does not bind again
	 * before the connection callback runs. It is reset in onStop, which unbinds a pending or
	 * bound connection.
	 */
	private boolean bindRequested = false;
	/**
	 * These flags gate the matching context menu entries and their handlers. allowShareAction
	 * chooses between installing a share action provider and removing the share item.
	 */
	private boolean allowRingtone = true;
	private boolean allowNotificationSound = true;
	private boolean allowAlarmSound = true;
	private boolean allowShare = true;
	private boolean allowShareAction = true;
	boolean unusedFlag = false;
	/**
	 * Bound to the thread that builds the activity. onPrepareDialog uses it to post the track-info
	 * fallback and error runnables.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;
	private boolean retainingConfig;

	/** Fields related to the audio services */
	private ServiceConnection audioConnection = new PlaybackServiceConnection6(
			this);
	private ServiceConnection cacheConnection = new CacheServiceConnection9(this);
	/**
	 * Drives the blinking of the current-time label while paused. stopBlinking also forces the
	 * label visible after stopping it.
	 */
	ProgressUpdater5 timeBlinker = new ProgressUpdater5(new BlinkTask3(this));
	/**
	 * updateSeekBar posts it on the seek bar one second ahead while the service is playing.
	 */
	Runnable progressRunnable = new ProgressUpdateTask4(this);
	/**
	 * Carries the ListView state from onRestoreInstanceState to onResume, where it is applied once
	 * and cleared.
	 */
	private Parcelable listState;

	/** Fields related to the refresh action */
	private MenuItem refreshMenuItem;
	/**
	 * True when a spinner was requested while refreshMenuItem was null; onCreateOptionsMenu
	 * replays the request.
	 */
	private boolean refreshSpinning;
	/**
	 * Set when the playlist is expandable, and decides whether the refresh menu item is kept.
	 */
	private boolean needRefreshAction;

	/** Fields related to track info display */
	boolean showingTrackInfo;
	/**
	 * The scroll offset of the track info scroller. onSaveInstanceState captures it while the
	 * dialog is showing, and onCreate restores it.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info is being fetched. It is set before DIALOG_LOAD is shown, and cleared
	 * when an asset cannot be opened and in onDestroy.
	 */
	AudioItem pendingTrack;
	/**
	 * The running info fetch task; onDestroy cancels it with interruption allowed.
	 */
	TrackInfoTask infoTask;

	/** Fields related to this playlist */
	private boolean playlistExpandable;
	/**
	 * Added to list positions to turn them into playlist indexes in the click and context menu
	 * handlers.
	 */
	private int listOffset;
	/**
	 * Shared with the receivers, which replace it when the playlist manager delivers a loaded or
	 * expanded playlist.
	 */
	Playlist playlist;
	PendingTask playlistAdapter;
	/**
	 * When true, the next refreshList compares this playlist with the service's playlist, may
	 * start track 0, and then clears the flag.
	 */
	boolean needsSync;

	/** Fields related to the displayed playlist */
	TextView timeCurrentView;
	private TextView timeTotalView;
	/**
	 * Looked up lazily by setTrackTitle. playTrack and onStop null it, and updateSeekBar takes
	 * null here as the cue to reload the title from the service.
	 */
	private TextView trackTitleView;
	/**
	 * onStop clears it and updateSeekBar looks it up again, so a stale reference never outlives a
	 * stop.
	 */
	SeekBar seekBar;
	/**
	 * Inflated once in onCreateDialog and filled on each show by onPrepareDialog.
	 */
	private View trackInfoView;
	private ImageView backgroundView;

	/** Playback control buttons */
	private ImageButton playButton;
	/**
	 * updatePlayPauseButtons keeps exactly one of play and pause visible.
	 */
	private ImageButton pauseButton;

	/** Field related to binding to the audio playback service */
	AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;

	/** Fields related to the audio file cache service */
	AudioCacheService cacheService;
	boolean cacheBound;

	/** Reference to the ringtone receiver */
	private SetRingtoneReceiver ringtoneReceiver;

	/**
	 * Builds the share text for one item, e.g. title "A", artist "B", no album, year "3" gives "A
	 * (B, 3)". With an empty title the uri alone is used. The uri is appended after a space only
	 * when the title is present and the item shows its uri. The result is always wrapped in the
	 * listening_to string, with an empty argument for a null item.
	 */
	private String describeItem(AudioItem item) {
		String describeItemText = "";
		if (item != null) {
			describeItemText = item.getTitle();
			if (describeItemText != null && describeItemText.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String trackNumber = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasTrackNumber = trackNumber != null
						&& trackNumber.length() > 0;
				if (hasArtist || hasAlbum || hasTrackNumber) {
					describeItemText += " (";
					if (hasArtist) {
						describeItemText += artist;
						if (hasAlbum) {
							describeItemText += ", " + album;
						}
						if (hasTrackNumber) {
							describeItemText += ", " + trackNumber;
						}
					} else {
						if (hasAlbum) {
							describeItemText += album;
							if (hasTrackNumber) {
								describeItemText += ", " + trackNumber;
							}
						} else {
							if (hasTrackNumber) {
								describeItemText += trackNumber;
							}
						}
					}
					describeItemText += ")";
				}
				if (item.showsUri()) {
					if (describeItemText.length() > 0) {
						describeItemText += " ";
					}
					describeItemText += item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					describeItemText = item.getUri();
				} else {
					describeItemText = "";
				}
			}
		}

		return getString(R.string.listening_to, describeItemText);
	}

	/**
	 * Checks in order: external storage is mounted, a playlist exists, the position is valid, the
	 * item is not a live stream, and for TYPE_RINGTONE the device has telephony. The first failed
	 * check shows a long toast. Otherwise it starts SetRingtoneService with the item, the playlist
	 * folder and the type; the outcome comes back later as a broadcast to SetRingtoneReceiver.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem selectedItem = null;
				if (playlist.isValidIndex(position)) {
					selectedItem = playlist.getItem(position);
				}
				if (selectedItem != null) {
					if (selectedItem.getType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getSoundTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else {
						// Only ringtones need a phone radio; notification and alarm sounds may
						// still be set on devices without one.
						if (!isTelephonyAvailable()
								&& ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(
									this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						} else {
							Intent setRingtoneIntent = new Intent(this,
									SetRingtoneService.class);
							setRingtoneIntent.putExtra(
									"com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.AUDIO_ITEM",
									selectedItem);
							setRingtoneIntent.putExtra(
									"com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							setRingtoneIntent.putExtra(
									"com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.RINGTONE_TYPE",
									ringtoneType);
							startService(setRingtoneIntent);
						}
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Asks Audio86883_PlaylistManager to load the saved JSON file, passing maxAgeMillis through as
	 * MAX_AGE_MILLISECS. The reply arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which
	 * leads the receiver to call expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent loadIntent = new Intent(
				"com.Garvalix.Maher.Al.Mueaqly.Audio86883.PlaylistManager.action.LOAD",
				null, this, Audio86883_PlaylistManager.class);
		loadIntent.putExtra(
				"com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME",
				"Audio86883_playlist.json");
		loadIntent.putExtra(
				"com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(loadIntent);
	}

	/**
	 * Creates the adapter on the first call and afterwards swaps the current playlist into the
	 * existing adapter. It then restores the scroll position that saveListPosition stored in the
	 * activity's private preferences.
	 */
	private void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio86883));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences sharedPreferences = getPreferences(0);
			if (sharedPreferences != null) {
				// When nothing was saved, the defaults 0 and 0 put the first row at the top.
				int index = sharedPreferences.getInt("listIndex", 0);
				int top = sharedPreferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// Example: if the service is stopped, track 0 starts. If it is active on a different
			// playlist, track 0 also starts. If it is active on this same playlist, it is left
			// alone. Either way the flag is then cleared.
			if (needsSync && playlist != null && audioService != null) {
				boolean playlistsMatch = playlist.isSamePlaylist(audioService
						.getPlaylist());
				if (audioService.isStopped()
						|| (audioService.isActive() && !playlistsMatch)) {
					playTrack(0);
				}
				needsSync = false;
			}
		}
	}

	/**
	 * A static bridge that lets the receivers reach the private refreshList.
	 */
	static void reloadList(Audio86883 activity, ListView listView) {
		activity.refreshList(listView);
	}

	/**
	 * Any mode other than SHUFFLE shows the shuffle-off drawable.
	 */
	private void updateShuffleIndicator(PlayOrder playlistMode) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (playlistMode) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the mode to the activity's playlist and the service's playlist, updates the
	 * indicator and persists the name. It toasts only for a non-empty message, so the options-menu
	 * paths, which pass null, stay silent.
	 */
	private void setPlaylistMode(PlayOrder mode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist servicePlaylist = audioService != null ? audioService
				.getPlaylist() : null;
		// When hasSameOrder reports that the service playlist already has the order of the
		// activity's freshly shuffled one, it is left alone; otherwise it is shuffled on its own.
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				boolean samePlaylist = false;
				if (playlist != null) {
					samePlaylist = servicePlaylist.hasSameOrder(playlist);
				}
				if (!samePlaylist) {
					servicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(mode);

		// Mode 0 is MODE_PRIVATE. commit writes synchronously, so the mode is stored before the
		// toast appears.
		SharedPreferences sharedPreferences = getSharedPreferences(
				"com.Garvalix.Maher.Al.Mueaqly.AudioActivity", 0);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE_PREFERENCE, mode.name());
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatMode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sets the mode on the service first, then on the activity's playlist, then updates the
	 * indicator and persists the constant name in the same shared file as the shuffle mode.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);

		SharedPreferences sharedPreferences = getSharedPreferences(
				"com.Garvalix.Maher.Al.Mueaqly.AudioActivity", 0);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE_PREFERENCE, mode.name());
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Makes one toast with empty text on first use, then only replaces its text and shows it
	 * again.
	 */
	private void showToast(String toastMessage) {
		if (toastMessage != null && toastMessage.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastMessage);
				toast.show();
			}
		}
	}

	/**
	 * The flag is ANDed with isPlayingThisPlaylist. While the service plays another playlist this
	 * screen still shows play, and the two buttons always have opposite visibility.
	 */
	private void updatePlayPauseButtons(boolean isPlayingPlaylist) {
		isPlayingPlaylist = isPlayingPlaylist && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			int playVisibility = View.VISIBLE;
			if (isPlayingPlaylist) {
				playVisibility = View.GONE;
			}
			playButton.setVisibility(playVisibility);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			int pauseVisibility = View.GONE;
			if (isPlayingPlaylist) {
				pauseVisibility = View.VISIBLE;
			}
			pauseButton.setVisibility(pauseVisibility);
		}
	}

	static void showPlaying(Audio86883 activity, boolean playing) {
		activity.updatePlayPauseButtons(playing);
	}

	/** Tells whether the file for the given uri is in the audio cache */
	static boolean isCached(Audio86883 activity, String uri) {
		// Returns false without touching the disk when the cache service is not connected or the
		// uri is empty.
		return activity.cacheService != null && uri != null
				&& uri.length() > 0
				&& new File(activity.cacheService.getFilePath(uri))
						.exists();
	}

	/**
	 * The item is read from the list adapter, so position is an adapter index. Nothing is sent
	 * until the service is connected. When it is, the playlist is handed over, autoplay is turned
	 * off and the play action is started with the index.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.TRACK_INDEX",
					position);
			startService(intent);
			// Forces the next updateSeekBar to reload the title from the service's now-playing
			// text.
			trackTitleView = null;
			// When not bound yet, it binds with the same play intent; when already bound, it
			// refreshes the seek bar at once.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Three cases when the service already has a playlist. If it is the same playlist, the current
	 * index is realigned. If it is a different playlist that does not match the activity's, the
	 * method returns without handing anything to the service. If it is a different one that
	 * matches, the index step is skipped. The last two of these outcomes copy the player state and
	 * hand the playlist over; with no service playlist it is just handed over.
	 */
	static void syncServicePlaylist(Audio86883 activity, Playlist playlist) {
		if (activity.audioService != null && playlist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				if (!servicePlaylist.matches(activity.playlist)
						|| servicePlaylist.isSamePlaylist(playlist)) {
					if (!servicePlaylist.isSamePlaylist(playlist)) {
						return;
					}
					// Example: the service is at index 3, but its current item is the track at
					// index 5 of the reloaded list. The mismatch triggers a lookup, first by
					// identity with indexOf and then by uri, and index 5 becomes current. An item
					// found neither way leaves index at -1, and the current index stays as it was.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1
							|| !AudioItem.isSame(
									servicePlaylist.getItem(index),
									activity.audioService.getCurrentItem())) {
						AudioItem item = activity.audioService.getCurrentItem();
						index = -1;
						if (item != null) {
							index = playlist.indexOf(item);
							if (index == -1) {
								index = playlist.indexOfUri(item.getUri());
							}
						}
					}
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}

				// Copies the service's player state into the playlist; saveListPosition later
				// persists that state.
				playlist.setPlayerState(activity.audioService.getState());
			}

			activity.audioService.setPlaylist(playlist);
			activity.audioService.refresh();
		}
	}

	private void setTotalTime(String totalTime) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(totalTime);
		}
	}

	/**
	 * Only the three RingtoneManager types are accepted; any other value throws, so callers must
	 * pass one of them.
	 */
	private String getSoundTypeName(int type) {
		String name = null;
		switch (type) {
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	private void setCurrentTime(String currentTime) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(currentTime);
		}
	}

	/**
	 * Records statusText even when the view is missing, so the title still reaches saved instance
	 * state.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Also used for the Stopped state. It looks the seek bar up again if onStop cleared it.
	 */
	static void resetProgress(Audio86883 activity) {
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setCurrentTime("0:00");
	}

	/**
	 * Builds a playlist without resource arrays, using order and repeat mode from preferences, and
	 * publishes it as the manager's current playlist. It then asks the manager to expand it from
	 * the four resource arrays and save the result to the JSON file. The spinner runs until
	 * PLAYLIST_EXPANDED or an ERROR arrives. If the builder returns null, a toast is shown and the
	 * list is refreshed with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.Garvalix.Maher.Al.Mueaqly.Audio86883.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Audio86883_PlaylistManager.class);
		// This local shadows the field. The field changes only when PlaylistManagerReceiver reads
		// the manager's current playlist back.
		Playlist playlist = new PlaylistExpander(this).setUri(
				"Audio86883/playlist_515306_530702_86883").setBuildMode(
				PlaylistBuildMode.AUTOMATIC).setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode()).setOwner(
						getClass().getName()).build();
		if (playlist != null) {
			Audio86883_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra(
					"com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio86883_track_files);
			intent.putExtra(
					"com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio86883_track_titles);
			intent.putExtra(
					"com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio86883_track_descriptions);
			intent.putExtra(
					"com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio86883_track_types);
			intent.putExtra(
					"com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME",
					"Audio86883_playlist.json");
			intent.putExtra(
					"com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Reads the persisted name, defaulting to OFF when none is stored. The stored string must name
	 * a RepeatMode constant, because valueOf throws for any other.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences sharedPreferences = getSharedPreferences(
				"com.Garvalix.Maher.Al.Mueaqly.AudioActivity", 0);
		if (sharedPreferences != null) {
			repeatMode = RepeatMode.valueOf(sharedPreferences.getString(
					REPEAT_MODE_PREFERENCE, RepeatMode.OFF.name()));
		}

		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else {
				if (audioService != null) {
					repeatMode = audioService.getRepeatMode();
				} else {
					repeatMode = RepeatMode.OFF;
				}
			}
		}

		return repeatMode;
	}

	/**
	 * Reads the persisted name, defaulting to SEQUENTIAL when none is stored. The stored string
	 * must name a PlayOrder constant, because valueOf throws for any other.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playlistMode = null;
		SharedPreferences sharedPreferences = getSharedPreferences(
				"com.Garvalix.Maher.Al.Mueaqly.AudioActivity", 0);
		if (sharedPreferences != null) {
			playlistMode = PlayOrder.valueOf(sharedPreferences.getString(
					PLAYLIST_MODE_PREFERENCE, PlayOrder.SEQUENTIAL.name()));
		}

		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlayOrder();
			} else {
				if (audioService != null) {
					playlistMode = audioService.getPlayOrder();
				} else {
					playlistMode = PlayOrder.SEQUENTIAL;
				}
			}
		}

		return playlistMode;
	}

	/**
	 * Stores the first visible row and its pixel offset in the activity's private preferences,
	 * which refreshList reads back. Example: with row 7 first and its top 12 px above the list
	 * edge, listIndex is 7 and listTop is -12. With a playlist, the player state name and the
	 * current index are stored as well.
	 */
	private void saveListPosition() {
		int firstVisibleItem = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int viewTop = view == null ? 0 : view.getTop();

		SharedPreferences sharedPreferences = getPreferences(0);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisibleItem);
				editor.putInt("listTop", viewTop);

				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState()
							.name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	static void showCurrentTime(Audio86883 activity, String currentTime) {
		activity.setCurrentTime(currentTime);
	}

	/**
	 * True whenever the service holds the same playlist, whatever its playback state; false until
	 * the service is connected and a playlist exists.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null
				&& playlist != null
				&& playlist
						.isSamePlaylist(audioService.getPlaylist());
	}

	static void stopBlinking(Audio86883 activity) {
		if (activity.timeBlinker != null && activity.timeCurrentView != null) {
			activity.timeBlinker.stop();
			activity.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Telephony is assumed when no TelephonyManager is returned. PHONE_TYPE_NONE means the device
	 * has no phone radio.
	 */
	private boolean isTelephonyAvailable() {
		boolean isAvailable = true;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			isAvailable = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return isAvailable;
	}

	/**
	 * Once the service is prepared, it prefers the service's now-playing text (unless it is the
	 * no_track text) and appends the current item's uri when the item shows it. Otherwise it
	 * describes the playlist's current item. If the text is still empty, it falls back to
	 * listening_to with the title from ActionBarHelper.
	 */
	private Intent createShareIntent() {
		String listeningTo = "";
		if (audioService != null && audioService.isPrepared()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0
					&& !nowPlaying.equals(getString(R.string.no_track))) {
				listeningTo = getString(R.string.listening_to, nowPlaying);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (listeningTo.length() > 0) {
					listeningTo += " ";
				}
				listeningTo += item.getUri();
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				listeningTo = describeItem(playlist.getCurrentItem());
			}
		}

		if (listeningTo.length() == 0) {
			String appName = ActionBarHelper.getTitle(this, themeIndex);
			listeningTo = getString(R.string.listening_to, appName);
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
		return shareIntent;
	}

	/**
	 * Before the menu exists, the request is only remembered in refreshSpinning so
	 * onCreateOptionsMenu can replay it. Otherwise the refresh item is swapped for an
	 * indeterminate progress view and the flag is cleared.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshSpinning = false;
		} else {
			refreshSpinning = true;
		}
	}

	/**
	 * Clears the pending flag even when there is no menu item, so a later menu creation does not
	 * start spinning.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshSpinning = false;
	}

	/**
	 * Always looks the seek bar up again, because onStop clears it. While the service holds this
	 * playlist, the bar is enabled, given a seek listener, and the play and pause buttons are
	 * synced; any other case disables it.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				// When prepared, the bar's max is the duration in the service's units, and the
				// same value is formatted for the total time.
				if (audioService.isPrepared()) {
					int seekMax = audioService.getDuration();
					seekBar.setMax(seekMax);
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int currentPosition = audioService.getPosition();
					// A -1 from getPosition, or from getDuration further down, is shown as 0:00.
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						String currentTime = TimeFormatter
								.format(currentPosition);
						setCurrentTime(currentTime);
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int totalTimeMillis = audioService.getDuration();
					if (totalTimeMillis != -1) {
						String totalTime = TimeFormatter.format(totalTimeMillis);
						setTotalTime(totalTime);
					} else {
						setTotalTime("0:00");
					}

					if (audioService.isPlaying()) {
						// Only the first tick is posted here, one second out, and only while
						// playing.
						seekBar.postDelayed(progressRunnable, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}

				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener5(
						this));

				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Publishes the field playlist as the manager's current playlist first, because the intent
	 * carries only the file name. The manager answers with PLAYLIST_SAVED.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.Garvalix.Maher.Al.Mueaqly.Audio86883.PlaylistManager.action.SAVE",
				null, this, Audio86883_PlaylistManager.class);
		intent.putExtra(
				"com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME",
				"Audio86883_playlist.json");
		Audio86883_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	static void startBlinking(Audio86883 activity) {
		if (activity.timeBlinker != null) {
			activity.timeBlinker.start();
		}
	}

	/**
	 * Both indicators are redrawn from the persisted preferences, not from the playlist objects.
	 */
	static void updateIndicators(Audio86883 activity) {
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	static void playFirstTrack(Audio86883 activity) {
		activity.playTrack(0);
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
	 * Play hands the playlist to the service and sends the play action with the current index, or
	 * 0 without a playlist. Pause and stop send their actions only when the service is connected.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					int index = playlist != null ? playlist.getCurrentIndex()
							: 0;
					intent.putExtra(
							"com.Garvalix.Maher.Al.Mueaqly.extra.TRACK_INDEX",
							index);
					intent.putExtra(
							"com.Garvalix.Maher.Al.Mueaqly.extra.PLAYER_TYPE",
							0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// Prev and next go through the service only while it holds this playlist.
				// Otherwise they just move the local current index and redraw the list.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(
							audioService.getPreviousAction(), null, this,
							audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// The shuffle box toggles SEQUENTIAL and SHUFFLE, and anything other than
				// SEQUENTIAL counts as shuffling.
				PlayOrder playlistMode = getPlaylistMode();
				if (playlistMode == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The repeat box cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a
				// toast for each step.
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The item id is the list position that onCreateContextMenu stored, and the group id selects
	 * the action; listOffset turns the id into a playlist index. An id of -1 or an unknown group
	 * goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int position = item.getItemId();
		if (position != -1) {
			handled = true;
			position += listOffset;
			switch (item.getGroupId()) {
			case CONTEXT_GROUP_PLAY_NOW: {
				playTrack(position);
			}
				break;
			case CONTEXT_GROUP_PLAY_TRACK: {
				playTrack(position);
			}
				break;
			case CONTEXT_GROUP_TRACK_INFO: {
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						selectedItem.getType().isLiveStream();
						// Must be set before showDialog, because onPrepareDialog for DIALOG_LOAD
						// reads it to choose the fetch task.
						pendingTrack = selectedItem;

						showDialog(DIALOG_LOAD);
					}
				}
			}
				break;
			case CONTEXT_GROUP_RINGTONE: {
				if (allowRingtone) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
			}
				break;
			case CONTEXT_GROUP_NOTIFICATION_SOUND: {
				if (allowNotificationSound) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
			}
				break;
			case CONTEXT_GROUP_ALARM_SOUND: {
				if (allowAlarmSound) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
			}
				break;
			case CONTEXT_GROUP_SHARE: {
				if (allowShare) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							String listeningTo = describeItem(selectedItem);
							if (listeningTo.length() == 0) {
								String appName = ActionBarHelper.getTitle(
										this, themeIndex);
								listeningTo = getString(R.string.listening_to,
										appName);
							}

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT,
									listeningTo);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}

					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
			}
				break;
			// Live streams and non-downloadable items are ignored. With a connected cache service
			// the download is requested directly; otherwise AudioCacheService is started with a
			// DOWNLOAD intent. This group passes autoplay true, and the next one passes false.
			case CONTEXT_GROUP_START_DOWNLOAD: {
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						if (selectedItem.isDownloadable()
								&& !selectedItem.getType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(selectedItem
										.getUri(), false,
										true);
							} else {
								Intent intent = new Intent(
										"com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										com.Garvalix.Maher.Al.Mueaqly.AudioCacheService.class);
								intent.putExtra(
										"com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI",
										selectedItem.getUri());
								intent.putExtra(
										"com.Garvalix.Maher.Al.Mueaqly.extra.AUTOPLAY",
										true);
								startService(intent);
							}
						}
					}
				}
			}
				break;
			case CONTEXT_GROUP_START_DOWNLOAD_ONLY: {
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						if (selectedItem.isDownloadable()
								&& !selectedItem.getType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(selectedItem
										.getUri(), false,
										false);
							} else {
								Intent intent = new Intent(
										"com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										com.Garvalix.Maher.Al.Mueaqly.AudioCacheService.class);
								intent.putExtra(
										"com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI",
										selectedItem.getUri());
								intent.putExtra(
										"com.Garvalix.Maher.Al.Mueaqly.extra.AUTOPLAY",
										false);
								startService(intent);
							}
						}
					}
				}
			}
				break;
			// There is no intent fallback here; without a connected cache service nothing is
			// cancelled.
			case CONTEXT_GROUP_PAUSE_DOWNLOAD: {
				if (playlist != null && cacheService != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						cacheService.cancelDownload(selectedItem.getUri());
					}
				}
			}
				break;
			case CONTEXT_GROUP_DELETE_DOWNLOAD: {
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						if (cacheService != null) {
							cacheService.deleteAudio(selectedItem.getUri());
						} else {
							Intent intent = new Intent(
									"com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.DELETE",
									null, getApplicationContext(),
									com.Garvalix.Maher.Al.Mueaqly.AudioCacheService.class);
							intent.putExtra(
									"com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI",
									selectedItem.getUri());
							startService(intent);
						}
					}
				}
			}
				break;
			// Stop and pause act only on the current row of the playlist the service holds; any
			// other row is ignored.
			case CONTEXT_GROUP_STOP_NOW: {
				if (audioService != null && playlist != null) {
					boolean samePlaylist = playlist.isSamePlaylist(audioService
							.getPlaylist())
							&& playlist.isCurrentIndex(position);
					if (samePlaylist) {
						audioService.refresh();
						audioService.setAutoPlay(false);

						Intent intent = new Intent(audioService.getStopAction(),
								null, this, audioService.getClass());
						startService(intent);
					}
				}
			}
				break;
			case CONTEXT_GROUP_PAUSE_NOW: {
				if (audioService != null && playlist != null) {
					boolean samePlaylist = playlist.isSamePlaylist(audioService
							.getPlaylist())
							&& playlist.isCurrentIndex(position);
					if (samePlaylist) {
						audioService.refresh();
						audioService.setAutoPlay(false);

						Intent intent = new Intent(audioService.getPauseAction(),
								null, this, audioService.getClass());
						startService(intent);
					}
				}
			}
				break;
			// On the current row of the shared playlist, this seeks the service to 0 and resets
			// the cached progress for the item's uri. On any other row it only resets the cached
			// progress, which needs the cache service. The list is redrawn only when one of these
			// ran.
			case CONTEXT_GROUP_RESTART_NOW: {
				boolean needsRefresh = false;
				if (audioService != null && playlist != null) {
					boolean samePlaylist = playlist.isSamePlaylist(audioService
							.getPlaylist())
							&& playlist.isCurrentIndex(position);
					if (samePlaylist) {
						needsRefresh = true;
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);

						if (cacheService != null) {
							cacheService.setProgress(
									playlist.getItemUri(position), 0);
						}
					} else {
						if (cacheService != null) {
							cacheService.setProgress(
									playlist.getItemUri(position), 0);
							needsRefresh = true;
						}
					}
				}

				if (needsRefresh) {
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
				break;
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Builds the controls and wires the clicks, applies the theme, registers the context menu and
	 * restores saved fields, then gets the playlist. If the manager is idle, an expandable
	 * playlist is loaded through it; otherwise one is built straight from the resource arrays and
	 * shown. If the manager is busy, only the flags are set and the playlist arrives later by
	 * broadcast.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlStub != null) {
			controlStub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id given in their own layout.
			controlStub.setInflatedId(-1);
			View controlView = controlStub.inflate();
			if (controlView == null) {
				controlStub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) controlView
						.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// A colour string that ColorParser rejects leaves the title's default text
					// colour.
					String titleColor = "#" + "bebebe";
					try {
						int enc = ColorParser.parse(titleColor);
						trackTitle.setTextColor(enc);
					} catch (IllegalArgumentException ex) {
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

		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {

			ActionBarHelper.setup(actionBar, false, themeHelper
					.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			// The value is ARGB: alpha 0x7f (127 of 255, about half opaque) over the dark grey
			// 0x333333.
			int frostingColor = 0x7f333333;
			frostingView.setBackgroundColor(frostingColor);
		}

		boolean pendingTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean(STATE_SHOWING_TRACK_INFO);
			pendingTrack = savedInstanceState
					.getParcelable(STATE_GETTING_TRACK_INFO);
			pendingTrackInfo = pendingTrack != null;
			trackInfoTitle = savedInstanceState
					.getString(STATE_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState
					.getString(STATE_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState
					.getString(STATE_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState
					.getString(STATE_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState
					.getString(STATE_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState
					.getString(STATE_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(
					STATE_TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshSpinning = savedInstanceState
					.getBoolean(STATE_START_PROGRESS);
			needRefreshAction = savedInstanceState
					.getBoolean(STATE_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState
					.getBoolean(STATE_PLAYLIST_EXPANDABLE);
		}

		needsSync = false;
		if (!Audio86883_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist
					.isExpandable(this, R.array.Audio86883_track_types,
							R.array.Audio86883_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAgeMillis = 0;
				// 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. The age stays 0 while track info
				// is showing or pending.
				if (!showingTrackInfo && !pendingTrackInfo) {
					maxAgeMillis = 24 * 60 * 60 * 1000;
				}
				loadPlaylist(maxAgeMillis);
			} else {
				playlist = new PlaylistExpander(this).setUri(
						"Audio86883/playlist_515306_530702_86883").setResources(
						this, R.array.Audio86883_track_files,
						R.array.Audio86883_track_titles,
						R.array.Audio86883_track_descriptions,
						R.array.Audio86883_track_types).setBuildMode(
						PlaylistBuildMode.AUTOMATIC).setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode()).setOwner(
								getClass().getName()).build();
				refreshList(listView);
			}
		} else {
			// After recreation, the expandable and refresh flags come from saved state; only a
			// fresh start computes them again.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist
						.isExpandable(
								this,
								R.array.Audio86883_track_types,
								R.array.Audio86883_track_files);
			}
			if (Audio86883_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Makes the volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.init(this);

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Each item gets info.position as its id, and onContextItemSelected adds listOffset again.
	 * Nothing is added for an invalid index, and the ringtone entry also needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(CONTEXT_GROUP_TRACK_INFO, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (allowRingtone && isTelephonyAvailable()) {
				menu.add(CONTEXT_GROUP_RINGTONE, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (allowNotificationSound) {
				menu.add(CONTEXT_GROUP_NOTIFICATION_SOUND, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (allowAlarmSound) {
				menu.add(CONTEXT_GROUP_ALARM_SOUND, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (allowShare) {
				menu.add(CONTEXT_GROUP_SHARE, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Managed dialogs are created once per id. The track info view is kept in trackInfoView so
	 * onPrepareDialog and onSaveInstanceState can reach it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogFactory.create(this);
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(
					R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogClickListener2(this)).setOnCancelListener(
							new DialogCancelListener2(this)).create();
			break;
		case DIALOG_LOAD: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new LoadCancelListener(this));
		}
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * The share provider receives an intent built when the menu is created. The refresh item is
	 * kept only when needRefreshAction is set, and a spinner requested earlier is replayed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);

		if (allowShareAction) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem
						.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		menuInflater.inflate(R.menu.default_options_menu, menu);

		if (!needRefreshAction) {
			refreshMenuItem = null;

			menu.removeItem(R.id.refresh);
		} else {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshSpinning) {
				showRefreshProgress();
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any info fetch and drops references to the service, the pending track and the
	 * background drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingTrack = null;
		audioService = null;
		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	/**
	 * playTrack is called only when the offset index is not negative.
	 */
	@Override
	protected void onListItemClick(ListView list, View view, int position,
			long id) {
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(list, view, position, id);
	}

	/**
	 * The shuffle items leave handled false, so they also fall through to ActionBarHelper and the
	 * superclass. The result is true if any of these steps handled the item. The repeat items
	 * count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			handled = true;
			break;
		case R.id.repeat_mode_off:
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
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
					.show();
			handled = true;
			break;
		}
		if (!handled && !ActionBarHelper.handleOptionsItem(this, item)
				&& !super.onOptionsItemSelected(item)) {
			handled = false;
		} else {
			handled = true;
		}
		return handled;
	}

	/**
	 * Saves the list position on every pause, so refreshList can restore it after recreation or a
	 * reload.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		saveListPosition();
		retainingConfig = false;
	}

	/**
	 * For DIALOG_TRACK_INFO, each of the artist, album, year, shoutcast and description sections
	 * shows its heading, line and text only when its value is non-empty, and the title falls back
	 * to track_has_no_title. For DIALOG_LOAD, a fetch task is chosen and started for pendingTrack.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView text = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (text != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						text.setText(trackInfoTitle);
					} else {
						text
								.setText(getString(R.string.track_has_no_title));
					}
				}

				View sectionHeadingView = trackInfoView
						.findViewById(R.id.artist_heading);
				View sectionLineView = trackInfoView
						.findViewById(R.id.artist_line);
				text = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (sectionHeadingView != null) {
						sectionHeadingView.setVisibility(View.VISIBLE);
					}
					if (sectionLineView != null) {
						sectionLineView.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (sectionHeadingView != null) {
						sectionHeadingView.setVisibility(View.GONE);
					}
					if (sectionLineView != null) {
						sectionLineView.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				sectionHeadingView = trackInfoView.findViewById(R.id.album_heading);
				sectionLineView = trackInfoView.findViewById(R.id.album_line);
				text = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (sectionHeadingView != null) {
						sectionHeadingView.setVisibility(View.VISIBLE);
					}
					if (sectionLineView != null) {
						sectionLineView.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (sectionHeadingView != null) {
						sectionHeadingView.setVisibility(View.GONE);
					}
					if (sectionLineView != null) {
						sectionLineView.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				sectionHeadingView = trackInfoView.findViewById(R.id.year_heading);
				sectionLineView = trackInfoView.findViewById(R.id.year_line);
				text = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (sectionHeadingView != null) {
						sectionHeadingView.setVisibility(View.VISIBLE);
					}
					if (sectionLineView != null) {
						sectionLineView.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (sectionHeadingView != null) {
						sectionHeadingView.setVisibility(View.GONE);
					}
					if (sectionLineView != null) {
						sectionLineView.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				sectionHeadingView = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				sectionLineView = trackInfoView
						.findViewById(R.id.shoutcast_line);
				text = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (sectionHeadingView != null) {
						sectionHeadingView.setVisibility(View.VISIBLE);
					}
					if (sectionLineView != null) {
						sectionLineView.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (sectionHeadingView != null) {
						sectionHeadingView.setVisibility(View.GONE);
					}
					if (sectionLineView != null) {
						sectionLineView.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				sectionHeadingView = trackInfoView
						.findViewById(R.id.description_heading);
				sectionLineView = trackInfoView
						.findViewById(R.id.description_line);
				text = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (sectionHeadingView != null) {
						sectionHeadingView.setVisibility(View.VISIBLE);
					}
					if (sectionLineView != null) {
						sectionLineView.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);

						// Posted rather than run now, so the scroll is restored after
						// onPrepareDialog returns.
						ScrollView trackInfoScrollViewLocal = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (trackInfoScrollViewLocal != null) {
							trackInfoScrollViewLocal
									.post(new ScrollToPositionRunnable4(
											this, trackInfoScrollViewLocal));
						}
					}
				} else {
					if (sectionHeadingView != null) {
						sectionHeadingView.setVisibility(View.GONE);
					}
					if (sectionLineView != null) {
						sectionLineView.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_LOAD) {
			if (pendingTrack != null) {
				AudioItem item = pendingTrack;
				// Live streams are fetched by uri with LiveStreamTask. Asset items go through an
				// AssetFileDescriptor and MetadataLoaderTask, and any other item goes through
				// FileTrackInfoTask.
				boolean isLive = item.getType().isLiveStream();
				if (isLive) {
					pendingTrack = item;
					StreamInfoResultHandler streamInfoHandler = new StreamInfoResultHandler(
							this, item);
					LiveStreamTask liveStreamTask = new LiveStreamTask(
							streamInfoHandler);
					infoTask = liveStreamTask;
					liveStreamTask.execute(new String[] { item.getUri() });
				} else {
					pendingTrack = item;
					StreamInfoNoMetadataHandler noMetadataHandler = new StreamInfoNoMetadataHandler(
							this, item);
					boolean fromAssets = item.isAsset();
					if (fromAssets) {
						MetadataLoaderTask metadataTask = new MetadataLoaderTask(
								noMetadataHandler);
						infoTask = metadataTask;
						try {
							String fileName = item.getUri();
							String folder = playlist != null ? playlist.getFolder()
									: null;
							// Example: folder "tracks" and uri "a.mp3" give "tracks/a.mp3". A null
							// or empty folder leaves the uri alone.
							String path = fileName;
							if (folder != null && !"".equals(folder)) {
								path = folder + "/" + fileName;
							}
							AssetFileDescriptor afd = getAssets().openFd(path);
							metadataTask
									.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException ioe) {
							ioe.printStackTrace();
							infoTask = null;
							pendingTrack = null;
							if (handler != null) {
								handler.post(new ShowAssetTrackInfoRunnable(this, item));
							}
						}
					} else {
						FileTrackInfoTask fileTask = new FileTrackInfoTask(
								noMetadataHandler);
						infoTask = fileTask;
						fileTask.execute(new String[] { item.getUri() });
					}
				}
			} else {
				// Without a pending track, an error runnable is posted instead of starting any
				// fetch.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable6(this));
				}
			}
		}
	}

	/**
	 * Checks the shuffle and repeat radio items that match the persisted modes each time the menu
	 * opens.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem mm = menu.findItem(R.id.shuffle_mode);
		if (mm != null) {
			SubMenu shuffleModeMenu = mm.getSubMenu();
			if (shuffleModeMenu != null) {
				PlayOrder shuffleMode = getPlaylistMode();
				int menuItemId = shuffleMode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on;
				MenuItem menuItem = shuffleModeMenu.findItem(menuItemId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}

		mm = menu.findItem(R.id.repeat_mode);
		if (mm != null) {
			SubMenu repeatModeMenu = mm.getSubMenu();
			if (repeatModeMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int menuItemId = R.id.repeat_mode_off;
				switch (repeatMode) {
				case OFF:
					menuItemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					menuItemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					menuItemId = R.id.repeat_mode_all;
					break;
				default:
					menuItemId = R.id.repeat_mode_off;
					break;
				}

				MenuItem menuItem = repeatModeMenu.findItem(menuItemId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Acts only on expandable playlists. An EXPANDED status runs the expansion again, and SAVED
	 * reloads with a one-day max age; any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Audio86883_PlaylistManager
					.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	/**
	 * Keeps the list state only until onResume applies it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			ListView listView = getListView();
			listView.onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	/**
	 * Marks that a configuration change is retaining state; onPause clears the mark.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The scroll offset is captured only while the track info dialog is showing. The other track
	 * info fields are saved every time, even when null.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		if (pendingTrack != null) {
			savedInstanceState.putParcelable(STATE_GETTING_TRACK_INFO,
					pendingTrack);
		}
		savedInstanceState.putBoolean(STATE_SHOWING_TRACK_INFO,
				showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt(STATE_TRACK_INFO_SCROLL_Y,
						trackInfoScrollY);
			}
		}
		savedInstanceState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
		savedInstanceState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
		savedInstanceState
				.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
		savedInstanceState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
		savedInstanceState.putString(STATE_TRACK_INFO_SHOUTCAST,
				trackInfoShoutcast);
		savedInstanceState.putString(STATE_TRACK_INFO_DESCRIPTION,
				trackInfoDescription);
		savedInstanceState.putBoolean(STATE_START_PROGRESS, refreshSpinning);
		savedInstanceState
				.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
		savedInstanceState.putBoolean(STATE_PLAYLIST_EXPANDABLE,
				playlistExpandable);
		savedInstanceState.putString(STATE_STATUS_TEXT, statusText);
	}

	/**
	 * Binds with the START action unless a bind is already done or pending. It registers each
	 * receiver only when its field is null (onStop nulls them), then syncs the seek bar.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);

		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateTheme(actionBar, themeIndex);

		playerType = PodcastPreferences.getPlayerType(this);

		if (!serviceBound) {
			if (!bindRequested) {
				bindRequested = true;
				Intent intent = new Intent(
						"com.Garvalix.Maher.Al.Mueaqly.audio.action.START", null,
						this, AudioService.class);
				intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.PLAYER_TYPE",
						0);
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			}
		}

		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.Garvalix.Maher.Al.Mueaqly.broadcast.STATE_CHANGED");
			intentFilter
					.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter
					.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.POSITION_CHANGED");
			intentFilter
					.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.RINGTONE_SET");
			intentFilter
					.addAction("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.Garvalix.Maher.Al.Mueaqly.Audio86883.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter
					.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86883.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter
					.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86883.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter
					.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86883.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter
					.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86883.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. It unbinds a
	 * bound or pending connection, unregisters the three receivers, drops the cached views and
	 * stops the spinner.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable
				&& !Audio86883_PlaylistManager
						.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		if (serviceBound || bindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

}
