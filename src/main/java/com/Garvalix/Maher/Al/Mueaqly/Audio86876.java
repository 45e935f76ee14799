/*
 * Runs a playlist screen that shows tracks in a list and turns taps, menu choices and seek bar
 * input into start intents for AudioService, AudioCacheService and SetRingtoneService. The
 * playlist is either requested from Audio86876_PlaylistManager or built at once by
 * PlaylistExpander, and bindListAdapter then shows it and restores the saved scroll position.
 * Playback commands reach the service only once audioService is set, and refreshSeekBar keeps the
 * seek bar, times, title and play/pause buttons in step only while isPlayingPlaylist holds.
 * Shuffle and repeat choices are applied to both the local and the service playlist and stored in
 * a private preference sheet. Track info is fetched by a loader picked in onPrepareDialog and
 * shown in a dialog whose fields survive recreation through the saved instance state.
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
 * List screen for the playlist with play, pause, skip, shuffle and repeat controls. While started
 * it binds AudioService and registers three receivers, and onStop releases them all. When the
 * track arrays allow expansion, the playlist comes from Audio86876_PlaylistManager by broadcast.
 * Otherwise onCreate builds it from the resources.
 */
public class Audio86876 extends SherlockListActivity implements View.OnClickListener {

	////////////////////////////////////////////////////////////////////////////
	// Constants
	////////////////////////////////////////////////////////////////////////////

	private static final String PLAYLIST_FILENAME = "Audio86876_playlist.json";
	/**
	 * Maximum age handed to the playlist manager with the LOAD action, 24 × 60 × 60 × 1000 =
	 * 86400000 ms; onRestart passes it when the stored status is SAVED, and onCreate passes it on
	 * a normal start.
	 */
	private static final long PLAYLIST_DURATION_LIMIT_MILLISECS = 86400000L; // 24 hours
	/**
	 * Given to every PlaylistExpander this class builds, in onCreate and in expandPlaylist alike,
	 * so both paths produce playlists with the same uri.
	 */
	private static final String DEFAULT_PLAYLIST_URI = "Audio86876/playlist_515306_530702_86876";

	/**
	 * The two mode keys below hold enum names written with name() and read back with valueOf.
	 * Renaming a RepeatMode or PlayOrder constant makes a stored value throw on the next read.
	 */
	private static final String PREFSHEET_NAME = "com.Garvalix.Maher.Al.Mueaqly.AudioActivity";
	/**
	 * With no stored value, getRepeatMode reads OFF and getPlaylistMode reads SEQUENTIAL;
	 * setRepeatMode and setPlaylistMode write these keys and commit synchronously.
	 */
	private static final String PREFSTRING_REPEAT_MODE = "REPEAT_MODE";
	private static final String PREFSTRING_PLAYLIST_MODE = "PLAYLIST_MODE";

	/**
	 * Static, so one instance serves every Audio86876; onCreate uses it only to decide whether the
	 * action bar shows home as up for the "classic" style.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	private static boolean ALLOW_REORDER = true;
	/**
	 * Sent as EXTRA_PLAYER_TYPE on the bind intent in onStart and on the play button's intent;
	 * playTrack sends no player type.
	 */
	private static final int PLAYER_TYPE_STREAM = 0;
	/**
	 * Used only for the bind intent in onStart; the play, pause, stop, next and previous intents
	 * take their actions from the bound AudioService instead.
	 */
	private static final String SERVICE_ACTION = "com.Garvalix.Maher.Al.Mueaqly.audio.action.START";
	private static final String EXTRA_TRACK_INDEX = "com.Garvalix.Maher.Al.Mueaqly.extra.TRACK_INDEX";
	private static final String EXTRA_PLAYER_TYPE = "com.Garvalix.Maher.Al.Mueaqly.extra.PLAYER_TYPE";
	/**
	 * Bundle keys written in onSaveInstanceState and read in onCreate. A key renamed on one side
	 * only reads back its default, false, null or 0, with no error.
	 */
	private static final String BUNDLE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String BUNDLE_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String BUNDLE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String BUNDLE_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String BUNDLE_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String BUNDLE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String BUNDLE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String BUNDLE_TRACK_INFO_SCROLLY = "TrackInfoScrollY";
	private static final String BUNDLE_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String BUNDLE_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String BUNDLE_NEEDS_REFRESH_ACTION = "NeedRefreshAction";
	private static final String BUNDLE_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";

	// Context menu groups
	private static final int MENU_RINGTONE = 1;
	/**
	 * These constants are context menu group ids, while each item id carries the adapter position.
	 * onCreateContextMenu adds items only for MENU_TRACK_INFO, MENU_RINGTONE,
	 * MENU_NOTIFICATION_SOUND, MENU_ALARM_SOUND and MENU_SHARE_TRACK, and onContextItemSelected
	 * dispatches on every group listed here.
	 */
	private static final int MENU_NOTIFICATION_SOUND = 2;
	private static final int MENU_ALARM_SOUND = 3;
	private static final int MENU_SHARE_TRACK = 4;
	private static final int MENU_TRACK_INFO = 6;
	private static final int MENU_DOWNLOAD_TRACK_AND_PLAY = 11;
	private static final int MENU_DOWNLOAD_TRACK = 12;
	private static final int MENU_CANCEL_DOWNLOAD = 13;
	private static final int MENU_PLAY_TRACK = 14;
	private static final int MENU_PRELOAD_TRACK = 15;
	private static final int MENU_PAUSE_TRACK = 16;
	private static final int MENU_STOP_TRACK = 17;
	private static final int MENU_RESET_TRACK_POSITION = 18;
	private static final int MENU_DELETE_FROM_CACHE = 19;

	// Dialog ids
	private static final int DIALOG_TRACK_INFO = 2;
	/**
	 * Ids for showDialog; onCreateDialog builds each dialog and onPrepareDialog fills it before it
	 * is shown. Id 0 is handled there as the about dialog.
	 */
	private static final int DIALOG_GET_TRACK_INFO = 3;

	////////////////////////////////////////////////////////////////////////////
	// Instance variables
	////////////////////////////////////////////////////////////////////////////

	private Audio86876$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Cancelled with interruption and dropped in onStop.
	 */
	private CacheRefreshTask4 trackInfoTask;
	/**
	 * Inflated in onCreateDialog for DIALOG_TRACK_INFO. onPrepareDialog fills its rows and
	 * onSaveInstanceState reads its scroll position; both skip it while it is null.
	 */
	private View trackInfoView;
	/**
	 * Vertical scroll offset of the track info text. onSaveInstanceState refreshes and stores it
	 * only while the dialog is showing, so onCreate reads 0 when it was not.
	 */
	int trackInfoScrollY;
	/**
	 * The six trackInfo strings are saved and restored as a set. onPrepareDialog hides the
	 * heading, rule and text of any that is null or empty; trackInfoLink fills the description row
	 * and is stored under BUNDLE_TRACK_INFO_DESCRIPTION.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoLink;
	/**
	 * Item whose info is being fetched. The MENU_TRACK_INFO branch sets it before showDialog and
	 * onPrepareDialog reads it to pick a loader. It is saved only when non-null, so a restored
	 * activity sees null once the fetch has ended or been cancelled.
	 */
	AudioItem pendingItem;
	/**
	 * Current info loader; onDestroy cancels it with interruption, and the asset branch clears it
	 * when the file cannot be opened.
	 */
	TrackInfoTask loadTask;
	/**
	 * Whether the track arrays allow expansion. It gates the manager requests in onCreate,
	 * onRestart and onStop and survives recreation through BUNDLE_IS_EXPANDABLE.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, bindListAdapter starts track 0 once both the playlist and the service exist and
	 * the service is stopped or holds another playlist; it is cleared only once both are present.
	 */
	boolean playlistPending;
	private boolean configRetained;
	/**
	 * Parcelable list state carried from onRestoreInstanceState and onSaveInstanceState to
	 * onResume, which applies it once and clears it.
	 */
	private Parcelable listState;
	/**
	 * Non-null only after onCreateOptionsMenu ran with needRefreshAction set; the progress methods
	 * need it to swap the action view.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a progress request made while refreshMenuItem was null, so onCreateOptionsMenu can
	 * show the spinner once the item exists. It is saved across recreation.
	 */
	private boolean progressPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; onCreate sets it from
	 * playlistExpandable.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to adapter positions to get playlist indexes, both when building the context menu and
	 * when handling list and menu clicks.
	 */
	private int positionOffset;
	Playlist playlist;
	PendingTask pendingTask;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Last text passed to setTrackTitle, kept even when no title view exists; saved as StatusText
	 * and written back in onCreate.
	 */
	String statusText;
	AudioService audioService;
	private Audio86876$AudioServiceReceiver audioServiceReceiver;
	boolean cacheActive;
	/**
	 * When non-null, the cache menu actions call it directly; when null, they start
	 * AudioCacheService with an intent carrying the track uri.
	 */
	AudioCacheService cacheService;
	private Audio86876$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * -1 means the theme is not resolved yet; onCreate fills it once per instance, and the share
	 * text fallbacks pass it to ActionBarHelper for the title.
	 */
	int themeMode = -1;
	/**
	 * Reloaded from PodcastPreferences at each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Created lazily with empty text and reused, so each new message replaces the text of the one
	 * toast.
	 */
	private Toast statusToast = null;
	/**
	 * serviceConnected is cleared together with bindRequested in onStop. bindRequested stops onStart
	 * and playTrack from issuing a second bindService while one is pending.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;
	/**
	 * All true and not changed in this class; the context menu methods check the first four and
	 * onCreateOptionsMenu checks the last.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;
	boolean loadingTrack = false;
	/**
	 * Created on the thread that constructs the activity, so the runnables onPrepareDialog posts
	 * run on the UI thread after it returns.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation captured at the end of onCreate.
	 */
	private int displayRotation = -1;
	/**
	 * unbindService in onStop gets the same connection object that bindService got, which it needs
	 * to find the binding.
	 */
	private ServiceConnection audioServiceConnection = new PlaybackServiceConnection3(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection6(this);

	/**
	 * Blinks the current time.
	 */
    ProgressUpdater5 timeBlinker = new ProgressUpdater5(new BlinkRunnable4(this));

    /**
     * refreshSeekBar posts this on the seek bar with a 1000 ms delay, and only while the service
     * reports it is playing.
     */
    Runnable seekUpdater = new ProgressUpdateRunnable2(this);

    ////////////////////////////////////////////////////////////////////////////
	// Instance methods
	////////////////////////////////////////////////////////////////////////////

	private String describeItem(AudioItem item) {
		// Builds share text for an item: the name, then title, album and artist in that order
		// inside parentheses for those present, then the uri when showsUri is true. Example: name
		// Track 1, title Intro, no album, artist Band and showsUri false give Track 1 (Intro,
		// Band). Without a name the uri alone is used, and with neither the description is empty.
		String itemDescription;
		if ((item != null) &&
			(item.getName() != null) &&
			(item.getName().length() > 0)) {
			itemDescription = item.getName();
			String itemTitle = item.getTitle();
			String itemAlbum = item.getAlbum();
			String itemArtist = item.getArtist();
			boolean hasTitle = ((itemTitle != null) && (itemTitle.length() > 0));
			boolean hasAlbum = ((itemAlbum != null) && (itemAlbum.length() > 0));
			boolean hasArtist = ((itemArtist != null) && (itemArtist.length() > 0));
			if (hasTitle || hasAlbum || hasArtist) {
				itemDescription += " (";
				if (hasTitle) {
					itemDescription += itemTitle;
					if (hasAlbum) {
						itemDescription += ", " + itemAlbum;
					}
					if (hasArtist) {
						itemDescription += ", " + itemArtist;
					}
				} else if (hasAlbum) {
					itemDescription += itemAlbum;
					if (hasArtist) {
						itemDescription += ", " + itemArtist;
					}
				} else if (hasArtist) {
					itemDescription += itemArtist;
				}
				itemDescription += ")";
			}
			// A name-only item with showsUri gives the name, a space and the uri.
			if (item.showsUri()) {
				if (itemDescription.length() > 0) {
					itemDescription += " ";
				}
				itemDescription += item.getUri();
			}
		} else if ((item != null) &&
				(item.getUri() != null) &&
				(item.getUri().length() > 0)) {
			itemDescription = item.getUri();
		} else {
			itemDescription = "";
		}
		// Every branch, the empty one included, is formatted into R.string.listening_to.
		return getString(R.string.listening_to, itemDescription);
	}

    /**
     * Checks, in order, that external storage is mounted, that there is a playlist, that the
     * position is valid, that the item is not a live stream and, for TYPE_RINGTONE only, that the
     * device has telephony; the first failing check shows a long toast. On success the item, the
     * playlist folder and the type go to SetRingtoneService, whose RINGTONE_SET and ERROR actions
     * the receiver registered in onStart listens for.
     */
    private void setRingtone(int position, int ringtoneType) {
		String externalStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
			if (playlist != null) {
				AudioItem selectedItem = null;
				if (playlist.isValidIndex(position)) {
					selectedItem = playlist.getItem(position);
				}
				if (selectedItem != null) {
			    	// Intercept if it's a live stream
			    	if (selectedItem.getType().isLiveStream()) {
			        	Toast.makeText(this,
			        		getString(R.string.unable_to_set_live_stream,
			        			getRingtoneTypeLabel(ringtoneType)),
			        		Toast.LENGTH_LONG).show();
			    	} else if (!hasTelephony() &&
			    			   (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
			        	Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
			            		Toast.LENGTH_LONG).show();
			    	} else {
			    		Intent serviceIntent = new Intent(this, SetRingtoneService.class);
			    		serviceIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.AUDIO_ITEM", (Parcelable)selectedItem);
			    		serviceIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
			    		serviceIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(serviceIntent);
			        }
				} else {
		        	Toast.makeText(this, R.string.error_could_not_get_selected_item,
		            		Toast.LENGTH_LONG).show();
				}
			} else {
	        	Toast.makeText(this, R.string.error_no_playlist,
	            		Toast.LENGTH_LONG).show();
			}
		} else {
        	Toast.makeText(this,
        		getString(R.string.unable_to_set_no_external_storage,
        			getRingtoneTypeLabel(ringtoneType)),
        		Toast.LENGTH_LONG).show();
		}
	
    }

    /**
     * Loads or downloads the playlist.
     */
    private void loadPlaylist(long timeoutMillis) {
    	// The load runs in Audio86876_PlaylistManager. The result comes back to
    	// PlaylistManagerReceiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and
    	// PLAYLIST_NOT_LOADED falls back to expandPlaylist.
    	Intent serviceIntent = new Intent("com.Garvalix.Maher.Al.Mueaqly.Audio86876.PlaylistManager.action.LOAD", null,
    			this, Audio86876_PlaylistManager.class);
		serviceIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		serviceIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.MAX_AGE_MILLISECS", timeoutMillis);
		startService(serviceIntent);
    }

    /**
     * Creates the PlaylistAdapter on the first call and afterwards only swaps the playlist into
     * it, so the list keeps one adapter. The scroll position comes from the listIndex and listTop
     * values savePosition writes, 0 and 0 meaning the top. A pending play starts track 0 only when
     * the service is stopped, or is active with a playlist isSamePlaylist rejects; the flag is
     * cleared whether or not it played.
     */
    void bindListAdapter(ListView listView) {
		if (listView != null) {
			// Bind playlist to List Adapter
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio86876));
			} else {
				PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}

			// Restore the scroll position if any
			SharedPreferences listState = getPreferences(0);
			if (listState != null) {
				int listIndex = listState.getInt("listIndex", 0);
				int listTop = listState.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			if (playlistPending && (playlist != null) && (audioService != null)) {
				boolean compatible = playlist.isSamePlaylist(audioService.getPlaylist());
	    		if ((audioService.isStopped()) ||
	    			(audioService.isActive() &&
	    			 !compatible)) {
	    	        playTrack(0);
	    		}
				playlistPending = false;
			}
		}
	}

    /**
     * Any mode other than SHUFFLE shows the off icon; a missing indicator view is skipped.
     */
    private void updatePlaylistModeIcon(PlayOrder mode) {
		ImageView icon = (ImageView)findViewById(R.id.indicator_shuffle);
		if (icon != null) {
			switch (mode) {
			case SHUFFLE:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			case SEQUENTIAL:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			default:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

    /**
     * Applies the mode to the local playlist, reshuffling it on each SHUFFLE, then to the
     * service's playlist, which is reshuffled only when there is no local playlist or hasSameOrder
     * reports a different order. The icon is updated and the enum name committed to the preference
     * sheet. A null or empty label, as the options menu passes, shows no toast.
     */
    private void setPlaylistMode(PlayOrder mode, String label) {
		// Update playlist's playlist mode
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		if (audioService != null) {
			Playlist boundPlaylist = audioService.getPlaylist();
			if (boundPlaylist != null) {
				boundPlaylist.setPlayOrder(mode);
				if (mode == PlayOrder.SHUFFLE) {
					if ((this.playlist == null) ||
						!boundPlaylist.hasSameOrder(this.playlist)) {
						boundPlaylist.shuffle();
					}
				}
			}
		}
		updatePlaylistModeIcon(mode);
		SharedPreferences preferences = getSharedPreferences(PREFSHEET_NAME, MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(PREFSTRING_PLAYLIST_MODE, mode.name());
				editor.commit();
			}
		}
		if ((label != null) &&
			(label.length() > 0)) {
        	showToast(label);
		}
	}

    private void updateRepeatModeIcon(RepeatMode mode) {
		ImageView icon = (ImageView)findViewById(R.id.indicator_repeat);
		if (icon != null) {
			switch (mode) {
			case OFF:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

    /**
     * Sets the service first and then the local playlist, so both follow the mode even when they
     * hold different playlists; the icon, the stored name and the toast follow the same rules as
     * setPlaylistMode.
     */
    private void setRepeatMode(RepeatMode mode, String label) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatModeIcon(mode);
		SharedPreferences preferences = getSharedPreferences(PREFSHEET_NAME, MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(PREFSTRING_REPEAT_MODE, mode.name());
				editor.commit();
			}
		}
		if ((label != null) && (label.length() > 0)) {
        	showToast(label);
		}
	}

    private void showToast(String text) {
    	// One toast is shared by every caller, so a rapid run of mode changes shows the latest
    	// text; null or empty text shows nothing.
    	if ((text != null) &&
    		(text.length() > 0)) {
			if (statusToast == null) {
				statusToast = Toast.makeText(Audio86876.this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(text);
				statusToast.show();
			}
    	}
	}

    /**
     * The flag is ANDed with isPlayingPlaylist, so while the service plays some other playlist
     * this screen shows play. Each button is looked up lazily and cached, and exactly one of the
     * two is visible once both are found.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
    	isPlaying = isPlaying && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
    }

    /**
     * Returns whether the given track has already been stored by the cache service.
     */
    static boolean access$3300(Audio86876 audio, String uri) {
    	// False when the cache service is not bound or the uri is null or empty; otherwise true
    	// only if a file exists at the path the cache service gives for the uri.
    	return (audio.cacheService != null) &&
    			(uri != null) &&
    			(uri.length() > 0) &&
    			new File(audio.cacheService.getFilePath(uri)).exists();
    }

    /**
     * Moves the local cursor first, so the index changes even when the service is not set yet and
     * nothing else happens. With a service, the playlist is handed over, autoplay is switched off
     * and the play action goes out with the index; the same intent also binds when
     * serviceConnected is clear. The item comes from the list adapter, so bindListAdapter must
     * have run before this is called.
     */
    void playTrack(int trackIndex) {
		if (playlist != null) {
			// Set current position
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);
		if (item != null) {
			// Play the selected track
			if (audioService != null) {
				// Update the player's playlist
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
		        Intent serviceIntent = new Intent(audioService.getPlayAction(), null,
		                this, audioService.getClass());
		    	serviceIntent.putExtra(EXTRA_TRACK_INDEX, trackIndex);
		        startService(serviceIntent);
		        // Dropping the cached title view makes the next refreshSeekBar look it up again and
		        // write the service's now-playing text.
		        trackTitleView = null;
		        // bindRequested lets onStop unbind even if the connection has not reported back
		        // yet.
		        if (!serviceConnected) {
			        bindRequested = true;
			        bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		        } else {
		        	refreshSeekBar();
		        }
			}
		}

	}

    /**
     * Aligns the given playlist with the one held by the audio service and hands it over.
     */
    void updateServicePlaylist(Playlist newPlaylist) {
    	if ((audioService != null) && (newPlaylist != null)) {
    		// With no service playlist the new one is handed over as it is, without a current
    		// index or player state copied.
    		Playlist serviceList = audioService.getPlaylist();
    		if (serviceList != null) {
    			Playlist.checkState();
    			// Trace: when the service list no longer matches this screen's playlist and is not
    			// the same as the new one, the method returns and the service keeps what it plays.
    			// When it is the same playlist, the current track is carried over below. When it
    			// still matches the screen's playlist but differs from the new one, the block is
    			// skipped and the new list replaces it.
    			if (!serviceList.matches(playlist) || serviceList.isSamePlaylist(newPlaylist)) {
    				if (!serviceList.isSamePlaylist(newPlaylist)) {
    					return;
    				}
    				// The service's own index is kept if it points at the item the service is
    				// playing; otherwise the item is looked up in the new list by equality, then
    				// by uri. Example: index -1 on the service and its current item found by uri
    				// at 5 in the new list gives 5; not found gives -1, which isValidIndex
    				// rejects, leaving the new list's index unchanged.
    				int currentTrack = serviceList.getCurrentIndex();
    				if ((currentTrack == -1) ||
    					!AudioItem.isSame(serviceList.getItem(currentTrack), audioService.getCurrentItem())) {
    					AudioItem currentItem = audioService.getCurrentItem();
    					if (currentItem != null) {
    						currentTrack = newPlaylist.indexOf(currentItem);
    						if (currentTrack == -1) {
    							currentTrack = newPlaylist.indexOfUri(currentItem.getUri());
    						}
    					} else {
    						currentTrack = -1;
    					}
    				}
    				if (newPlaylist.isValidIndex(currentTrack)) {
    					newPlaylist.setCurrentIndex(currentTrack);
    				}
    			}
    			// Copies the player state so the handed-over list reports the same playback state
    			// as the one it replaces.
    			newPlaylist.setPlayerState(audioService.getState());
    		}
    		audioService.setPlaylist(newPlaylist);
    		audioService.refresh();
    	}
    }

    /**
     * Looks the view up once and caches it; unlike the title view and seek bar, onStop does not
     * drop this cache.
     */
    private void setTotalTime(String timeText) {
    	if (totalTimeView == null) {
    		totalTimeView = (TextView)findViewById(R.id.time_total);
    	}
    	if (totalTimeView != null) {
    		totalTimeView.setText(timeText);
    	}
	}

    /**
     * Maps the three RingtoneManager types onto their labels and throws IllegalArgumentException
     * for any other type, so callers pass only those three constants.
     */
    private String getRingtoneTypeLabel(int type) {
		String result = "";
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}

    /**
     * Same lazy lookup as setTotalTime; startTimeBlink also depends on currentTimeView having been
     * found here.
     */
    void setCurrentTime(String timeText) {
    	if (currentTimeView == null) {
    		currentTimeView = (TextView)findViewById(R.id.time_current);
    	}
    	if (currentTimeView != null) {
    		currentTimeView.setText(timeText);
    	}
	}

	/*
	 * Accessors used by the helpers of this activity.
	 */

    static String access$3000(int time) {
    	return TimeFormatter.format(time);
    }

    static void access$5600(Audio86876 audio, String timeText) {
    	audio.setCurrentTime(timeText);
    }

    static boolean access$3900() {
    	return false;
    }

    static boolean access$4600() {
    	return false;
    }

    static void access$6400(Audio86876 audio) {
    	// The service was found paused, so the current time stops blinking.
    	audio.stopTimeBlink();
    }

    static void access$6700(Audio86876 audio) {
    	audio.updateModeIcons();
    }

    /**
     * Goes through playTrack, so the index moves at once but no play intent is sent while
     * audioService is null.
     */
    static void access$7200(Audio86876 audio) {
    	audio.playTrack(0);
    }

    static boolean access$7300(Audio86876 audio) {
    	// Clears the pending refresh. It always returns false.
    	audio.playlistPending = false;
    	return false;
    }

    static PendingTask access$7400(Audio86876 audio) {
    	// Clears the pending task. It always returns null.
    	audio.pendingTask = null;
    	return null;
    }

    static TrackInfoTask access$5100(Audio86876 audio) {
    	// Drops the reference to the track info loader. It always returns null.
    	audio.loadTask = null;
    	return null;
    }

    /**
     * Ends the pending track info fetch: the item is no longer awaited.
     */
    final void cancelLoadTask() {
    	// Only pendingItem is cleared; the loader in loadTask keeps running until onDestroy
    	// cancels it, and onSaveInstanceState now stores nothing under BUNDLE_GETTING_TRACK_INFO.
    	pendingItem = null;
    }

    /**
     * New track info is shown from the top of the dialog.
     */
    final void updateTrackInfoTextView() {
    	// onSaveInstanceState overwrites this from the scroll view only while the dialog is
    	// showing.
    	trackInfoScrollY = 0;
    }

	/**
	 * statusText is updated before the view lookup, so the text is saved across recreation even
	 * when the title view is missing. The view stays cached until playTrack or onStop drops it.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
    	if (trackTitleView == null) {
    		trackTitleView = (TextView)findViewById(R.id.track_title);
    	}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

    /**
     * Builds a playlist with the default uri and the stored play and repeat modes, publishes it
     * through setCurrentPlaylist, and then starts the EXPAND action with the four track array ids
     * and the file name; the intent itself carries no playlist. The spinner stays up until
     * hideRefreshProgress runs. If the build yields null, a toast is shown and the list is bound
     * to whatever playlist the activity already has.
     */
    final void expandPlaylist() {
    	Intent serviceIntent = new Intent("com.Garvalix.Maher.Al.Mueaqly.Audio86876.PlaylistManager.action.EXPAND", null,
    			getApplicationContext(), Audio86876_PlaylistManager.class);
    	Playlist playlist =
    		new PlaylistExpander(this)
    		.setUri(DEFAULT_PLAYLIST_URI)
    		.setBuildMode(PlaylistBuildMode.AUTOMATIC)
    		.setPlayOrder(getPlaylistMode())
    		.setRepeatMode(getRepeatMode())
    		.setOwner(getClass().getName())
    		.build();
    	if (playlist != null) {
    		Audio86876_PlaylistManager.setCurrentPlaylist(playlist);
        	serviceIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILES_RES_ID", R.array.Audio86876_track_files);
        	serviceIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio86876_track_titles);
        	serviceIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio86876_track_descriptions);
        	serviceIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio86876_track_types);
    		serviceIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    		serviceIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    		startService(serviceIntent);
    		showRefreshProgress();
    	} else {
    		Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
    		bindListAdapter(getListView());
    	}
	}

    final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences preferences = getSharedPreferences(PREFSHEET_NAME, MODE_PRIVATE);
		if (preferences != null) {
			mode = RepeatMode.valueOf(preferences.getString(PREFSTRING_REPEAT_MODE, RepeatMode.OFF.name()));
		}
		// valueOf never returns null, so this fallback chain runs only when getSharedPreferences
		// returns null: the playlist's mode, then the service's, then OFF.
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

    final PlayOrder getPlaylistMode() {
		PlayOrder mode = null;
		SharedPreferences preferences = getSharedPreferences(PREFSHEET_NAME, MODE_PRIVATE);
		if (preferences != null) {
			mode = PlayOrder.valueOf(preferences.getString(PREFSTRING_PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
		}
		// Same fallback order as getRepeatMode: the playlist, the service, then SEQUENTIAL.
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlayOrder();
			} else if (audioService != null) {
				mode = audioService.getPlayOrder();
			} else {
				mode = PlayOrder.SEQUENTIAL;
			}
		}
		return mode;
	}

    /**
     * Stores the first visible row and its top edge in pixels, which is negative when that row is
     * partly scrolled off: row 12 shifted up by 30 px saves listIndex 12 and listTop -30, and
     * setSelectionFromTop(12, -30) in bindListAdapter brings it back. The player state name and
     * current index go alongside into the activity's own preferences, which are separate from the
     * mode sheet.
     */
    private void savePosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View listItem = getListView().getChildAt(0);
		int listTop = (listItem == null) ? 0 : listItem.getTop();
		SharedPreferences listState = getPreferences(0);
		if (listState != null) {
			SharedPreferences.Editor editor = listState.edit();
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
     * True only when both references exist and the service holds the same playlist; it says
     * nothing about whether audio is actually playing.
     */
    final boolean isPlayingPlaylist() {
    	boolean result = ((audioService != null) &&
    			(playlist != null) &&
    			playlist.isSamePlaylist(audioService.getPlaylist()));
    	return result;
    }

    /**
     * Starts blinking the current time, shown at first.
     */
    void startTimeBlink() {
    	// Does nothing until setCurrentTime has found currentTimeView.
    	if ((timeBlinker != null) &&
    		(currentTimeView != null)) {
    		timeBlinker.start();
    		currentTimeView.setVisibility(View.VISIBLE);
    	}
    }

    /**
     * Stops blinking the current time.
     */
    void stopTimeBlink() {
    	if (timeBlinker != null) {
    		timeBlinker.stop();
    	}
    }

    /**
     * Assumes telephony when no TelephonyManager is available; PHONE_TYPE_NONE gives false, which
     * hides the ringtone menu item and makes setRingtone refuse TYPE_RINGTONE.
     */
    private boolean hasTelephony() {
    	boolean result = true;
		TelephonyManager telephonyManager =
			(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    	if (telephonyManager != null) {
    		result = (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    	}
    	return result;
    }

    /**
     * Prefers the service's now playing text while the service is prepared, skipping the no_track
     * placeholder, and appends the current item's uri when showsUri is set. Without a prepared
     * service it describes the local current item, and if the text is still empty it falls back to
     * the action bar title. The share provider receives this intent only in onCreateOptionsMenu,
     * while the share menu item builds a fresh one on each click.
     */
    private Intent createShareIntent() {
		// Show the track info as content
		String shareText = "";
		if ((audioService != null) &&
				audioService.isPrepared()) {
			String fileName = audioService.getNowPlayingText();
			if ((fileName != null) &&
					(fileName.length() > 0) &&
					!fileName.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, fileName);
			}
			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.showsUri()) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += item.getUri();
			}
		} else if ((playlist != null) &&
				(playlist.getCurrentIndex() != -1)) {
			shareText = describeItem(playlist.getCurrentItem());
		}
		if (shareText.length() == 0) {
			String feedTitle = ActionBarHelper.getTitle(this, themeMode);
			shareText = getString(R.string.listening_to, feedTitle);
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}

    /**
     * Swaps the refresh item for an indeterminate progress view; without the item it only sets
     * progressPending, which onCreateOptionsMenu replays.
     */
    private void showRefreshProgress() {
		if (refreshMenuItem != null) {
	        refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
	        progressPending = false;
		} else {
			progressPending = true;
		}
	}

    /**
     * Clears the seek bar and the current time display.
     */
    void resetSeekBar() {
    	if (seekBar == null) {
    		seekBar = (SeekBar)findViewById(R.id.seekbar);
    	}
    	if (seekBar != null) {
    		seekBar.setProgress(0);
    	}
    	setCurrentTime("0:00");
    }

    /**
     * Restores the refresh item's normal view when there is one and always clears progressPending,
     * so a request still waiting for the menu is dropped as well.
     */
    final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

    /**
     * Looks the seek bar up on every call instead of trusting the cached field. The bar is enabled
     * only while isPlayingPlaylist holds; otherwise it is disabled and left as it is. When the
     * service is prepared, the maximum is the duration and the progress the position, and -1 for
     * either shows 0:00.
     */
    final void refreshSeekBar() {
    	boolean enabled;
    	seekBar = (SeekBar)findViewById(R.id.seekbar);
    	if (seekBar != null) {
    		if ((audioService != null) &&
    			isPlayingPlaylist()) {
        		enabled = true;
        		seekBar.setEnabled(enabled);
	    		if (audioService.isPrepared()) {
		    		seekBar.setMax(audioService.getDuration());
		    		if (trackTitleView == null) {
			    		setTrackTitle(audioService.getNowPlayingText());
		    		}
		    		int seekPos = audioService.getPosition();
		    		if (seekPos != -1) {
		    			seekBar.setProgress(seekPos);
			    		setCurrentTime(TimeFormatter.format(seekPos));
		    		} else {
		    			seekBar.setProgress(0);
			    		setCurrentTime("0:00");
		    		}
					final int duration = audioService.getDuration();
					if (duration != -1) {
			    		setTotalTime(TimeFormatter.format(duration));
					} else {
			    		setTotalTime("0:00");
	    			}
		            if (audioService.isPlaying()) {
			        	seekBar.postDelayed(seekUpdater, 1000);
		            }
	    		} else {
	    			seekBar.setProgress(0);
	    		}
	    		// A new change listener is installed on each call, and the buttons are refreshed
	    		// with the service's playing flag.
	    		seekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler(this));
	    		updatePlayPauseButtons(audioService.isPlaying());
    		} else {
        		enabled = false;
        		seekBar.setEnabled(enabled);
    		}
    	}
	}

    /**
     * Publishes the current playlist through setCurrentPlaylist before the SAVE action starts,
     * since the intent carries only the file name. onStop calls it when the playlist is expandable
     * and the manager is not already saving or expanding.
     */
    final void savePlaylist() {
		Intent serviceIntent =
			new Intent("com.Garvalix.Maher.Al.Mueaqly.Audio86876.PlaylistManager.action.SAVE", null,
					this, Audio86876_PlaylistManager.class);
		serviceIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio86876_PlaylistManager.setCurrentPlaylist(playlist);
		startService(serviceIntent);
	}

    /**
     * Refreshes the shuffle and repeat indicators from the stored modes.
     */
    void updateModeIcons() {
    	updatePlaylistModeIcon(getPlaylistMode());
    	updateRepeatModeIcon(getRepeatMode());
    }

	////////////////////////////////////////////////////////////////////////////
	// Activity callbacks
	////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
        // The tracker is told before super.onBackPressed, which may finish the activity.
        ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

    @Override
	public void onClick(View v) {
    	if (v != null) {
	    	int id = v.getId();
	    	if( id == R.id.play) {
				// Play resends the screen's playlist and its current index, 0 without a playlist,
				// as a stream play; unlike playTrack it leaves autoplay alone and does not bind,
				// so it does nothing until audioService is set.
				if (audioService != null) {
					// Update the player's playlist
					audioService.setPlaylist(playlist);
					audioService.refresh();
			        Intent serviceIntent = new Intent(audioService.getPlayAction(), null,
			                this, audioService.getClass());
			        int trackNumber = 0;
			        if (playlist != null) {
			        	trackNumber = playlist.getCurrentIndex();
			        }
			        serviceIntent.putExtra(EXTRA_TRACK_INDEX, trackNumber);
			        serviceIntent.putExtra(EXTRA_PLAYER_TYPE, PLAYER_TYPE_STREAM);
			        startService(serviceIntent);
				}
	    	} else if( id == R.id.pause) {
				if (audioService != null) {
			        Intent serviceIntent = new Intent(audioService.getPauseAction(), null,
			                this, audioService.getClass());
			        startService(serviceIntent);
				}
	    	} else if( id == R.id.stop) {
				if (audioService != null) {
			        Intent serviceIntent = new Intent(audioService.getStopAction(), null,
			                this, audioService.getClass());
			        startService(serviceIntent);
				}
	    	} else if( id == R.id.prev) {
				// Forwarded to the service only while it plays this playlist; otherwise only the
				// local cursor moves and the list redraws, and nothing starts playing.
				if (isPlayingPlaylist()) {
					Intent serviceIntent = new Intent(audioService.getPreviousAction(), null,
			                this, audioService.getClass());
					startService(serviceIntent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
		        	Toast.makeText(this, R.string.error_no_playlist,
		            		Toast.LENGTH_LONG).show();
				}
	    	} else if( id == R.id.next) {
				// Same rule as previous, with AdvanceReason.MANUAL for the local step.
				if (isPlayingPlaylist()) {
					Intent serviceIntent = new Intent(audioService.getNextAction(), null,
				                this, audioService.getClass());
					startService(serviceIntent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
		        	Toast.makeText(this, R.string.error_no_playlist,
		            		Toast.LENGTH_LONG).show();
				}
	    	} else if( id == R.id.indicator_shuffle_box) {
		    	// Any stored mode other than SEQUENTIAL counts as on, so the toggle turns it off.
		    	if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
		    		setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
		    	} else {
		    		setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
		    	}
	    	} else if( id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each step.
				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
	    	}
    	}
	}

    /**
     * The item id is the adapter position set by onCreateContextMenu, and positionOffset turns it
     * back into a playlist index. Every listed group counts as handled even when its flag is off
     * or the action fails, so only unknown groups and ids of -1 reach super.
     */
    @Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean wasHandled = false;
		int itemId = item.getItemId();
		if (itemId != -1) {
        	int position = positionOffset + itemId;
			switch (item.getGroupId()) {
			case MENU_RINGTONE:
				if (ringtoneEnabled) {
            		setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				wasHandled = true;
				break;
			case MENU_NOTIFICATION_SOUND:
				if (notificationEnabled) {
            		setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				wasHandled = true;
				break;
			case MENU_ALARM_SOUND:
				if (alarmEnabled) {
            		setRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				wasHandled = true;
				break;
			case MENU_SHARE_TRACK:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							// The text describes the selected row's item, not the playing one as
							// createShareIntent does.
							String shareText = describeItem(selectedItem);
							if (shareText.length() == 0) {
								String feedTitle = ActionBarHelper.getTitle(this, themeMode);
								shareText = getString(R.string.listening_to, feedTitle);
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
				        	Toast.makeText(this, R.string.error_could_not_get_selected_item,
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
				wasHandled = true;
				break;
			case MENU_TRACK_INFO:
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						selectedItem.getType().isLiveStream();
						// pendingItem must be set before showDialog, because onPrepareDialog reads
						// it to choose the loader.
						pendingItem = selectedItem;
						showDialog(DIALOG_GET_TRACK_INFO);
					}
				}
				wasHandled = true;
				break;
			case MENU_DOWNLOAD_TRACK_AND_PLAY:
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(position);
					// Only downloadable, non-live items are queued. The bound cache service is
					// called directly; without it the same request goes out as a start intent, and
					// the two download cases differ only in the autoplay flag.
					if ((selectedItem != null) &&
					    selectedItem.isDownloadable() &&
					    !selectedItem.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(selectedItem.getUri(), false, true);
		    			} else {
		    	    		Intent serviceIntent = new Intent(
		    	    			"com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.DOWNLOAD", null,
		    	    			getApplicationContext(), AudioCacheService.class);
		    	    		serviceIntent.putExtra(
		    	    			"com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI",
		    	    			selectedItem.getUri());
		    	    		serviceIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.AUTOPLAY", true);
		    	    		startService(serviceIntent);
						}
					}
				}
				wasHandled = true;
				break;
			case MENU_DOWNLOAD_TRACK:
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(position);
					if ((selectedItem != null) &&
					    selectedItem.isDownloadable() &&
					    !selectedItem.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(selectedItem.getUri(), false, false);
		    			} else {
		    	    		Intent serviceIntent = new Intent(
		    	    			"com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.DOWNLOAD", null,
		    	    			getApplicationContext(), AudioCacheService.class);
		    	    		serviceIntent.putExtra(
		    	    			"com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI",
		    	    			selectedItem.getUri());
		    	    		serviceIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.AUTOPLAY", false);
		    	    		startService(serviceIntent);
						}
					}
				}
				wasHandled = true;
				break;
			case MENU_CANCEL_DOWNLOAD:
				if (playlist != null) {
					// Cancelling needs the bound cache service; this case has no intent route.
					if (cacheService != null) {
						final AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							cacheService.cancelDownload(selectedItem.getUri());
			    		}
					}
				}
				wasHandled = true;
				break;
			// Play and preload both go through playTrack.
			case MENU_PLAY_TRACK:
		    	playTrack(position);
				wasHandled = true;
				break;
			case MENU_PRELOAD_TRACK:
		    	playTrack(position);
				wasHandled = true;
				break;
			case MENU_PAUSE_TRACK:
				// Pause and stop act only when the service plays this playlist and the chosen row
				// is its current track; other rows are ignored.
				if ((audioService != null) && (playlist != null)) {
					boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
		    		if (playing &&
		    			playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
				        Intent serviceIntent = new Intent(audioService.getPauseAction(), null,
				                this, audioService.getClass());
				        startService(serviceIntent);
		    		}
				}
				wasHandled = true;
				break;
			case MENU_STOP_TRACK:
				if ((audioService != null) && (playlist != null)) {
					boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
		    		if (playing &&
		    			playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
				        Intent serviceIntent = new Intent(audioService.getStopAction(), null,
				                this, audioService.getClass());
				        startService(serviceIntent);
					}
				}
				wasHandled = true;
				break;
			case MENU_RESET_TRACK_POSITION:
				if ((audioService != null) &&
				    (playlist != null)) {
					boolean changed;
					boolean playing = (playlist.isSamePlaylist(audioService.getPlaylist())) &&
									   playlist.isCurrentIndex(position);
					// For the playing track the service seeks to 0 and the cached progress is
					// cleared; for any other row only the cached progress is cleared. The list
					// redraws only when something changed.
					if (playing) {
						// Pause, reset, and set the position so play can use it
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(position), 0);
						}
						changed = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getItemUri(position), 0);
						changed = true;
					} else {
						changed = false;
					}
					if (changed) {
						BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				wasHandled = true;
				break;
			case MENU_DELETE_FROM_CACHE:
				if (playlist != null) {
					// Deletion follows the same direct-call or start-intent pattern as the
					// downloads.
					final AudioItem selectedItem = playlist.getItem(position);
		    		if (selectedItem != null) {
						if (cacheService != null) {
							cacheService.deleteAudio(selectedItem.getUri());
						} else {
				    		Intent serviceIntent = new Intent(
				    			"com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.DELETE", null,
				    			getApplicationContext(), AudioCacheService.class);
				    		serviceIntent.putExtra(
				    			"com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI",
				    			selectedItem.getUri());
				    		startService(serviceIntent);
						}
					}
				}
				wasHandled = true;
				break;
			default:
				break;
			}
		}
		if (!wasHandled) {
			wasHandled = super.onContextItemSelected(item);
		}
		return wasHandled;
	}

    /**
     * The saved flags are read before the playlist decision, because the track info flags choose
     * the load's max age and the restored expandable flag is kept when the manager is already
     * busy.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

		//
        // Set up play music controls on panel
		//
    	ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
    	if (viewStub != null) {
	        viewStub.setLayoutResource(R.layout.music_controls);
	        // -1 is View.NO_ID, so the inflated view keeps the id from its own layout.
	        viewStub.setInflatedId(-1);
	        View inflatedView = viewStub.inflate();
	        if( null == inflatedView) {
	            viewStub.setVisibility(View.GONE);
	        } else {
	        	TextView titleView = (TextView)inflatedView.findViewById(R.id.track_title);
	        	if (titleView != null) {
		            try {
		            	titleView.setTextColor(ColorParser.parse("#bebebe"));
		            } catch (IllegalArgumentException argex) {
		                // Keep the default text color
		            }
	        	}
	        }
    	}

    	if (playButton == null) {
    		playButton = (ImageButton)findViewById(R.id.play);
    	}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

    	if (pauseButton == null) {
    		pauseButton = (ImageButton)findViewById(R.id.pause);
    	}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		View shuffleButton = findViewById(R.id.indicator_shuffle_box);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}

		View repeatButton = findViewById(R.id.indicator_repeat_box);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}

		// Resolved once per instance; a value set before onCreate runs is kept.
		if (themeMode == -1) {
			themeMode = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setup(actionBar, false,
							  themeHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeMode);
		}

    	ListView listView = getListView();
		registerForContextMenu(listView);

		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			// Set frosting for lighter background
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}
		boolean showTrackInfo = false;
		if (savedInstanceState != null) {
			// Restore track info async task status
			showingTrackInfo = savedInstanceState.getBoolean(BUNDLE_SHOWING_TRACK_INFO);
			pendingItem = (AudioItem)savedInstanceState.getParcelable(BUNDLE_GETTING_TRACK_INFO);
			// A pending fetch counts as showing track info; the result only selects the load's max
			// age below.
			showTrackInfo = (pendingItem != null) ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString(BUNDLE_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(BUNDLE_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(BUNDLE_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(BUNDLE_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(BUNDLE_TRACK_INFO_SHOUTCAST);
			trackInfoLink = savedInstanceState.getString(BUNDLE_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(BUNDLE_TRACK_INFO_SCROLLY, 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean(BUNDLE_START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = savedInstanceState.getBoolean(BUNDLE_NEEDS_REFRESH_ACTION); 
			playlistExpandable = savedInstanceState.getBoolean(BUNDLE_IS_EXPANDABLE);
		}

		playlistPending = false;
		// If the manager is already loading or expanding, no new request is sent. A fresh start
		// recomputes expandability while a recreated activity keeps the restored flags, and the
		// spinner is shown while an expansion runs.
		if (!Audio86876_PlaylistManager.isLoadingOrExpanding(this)) {
	    	// Check whether the playlist can be expanded
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio86876_track_types, R.array.Audio86876_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Example: a normal start loads with 86400000 ms; a recreation with the info
				// dialog open or a fetch pending loads with 0.
				long timeoutMillis = (!showingTrackInfo && !showTrackInfo) ? PLAYLIST_DURATION_LIMIT_MILLISECS : 0L;
				loadPlaylist(timeoutMillis);
			} else {
				// Build the playlist directly from the resources
				PlaylistExpander playlistExpander = new PlaylistExpander(this);
				// The resource-built playlist takes the stored modes and is bound at once, so this
				// path needs no broadcast from the manager.
				playlist = playlistExpander
					.setUri(DEFAULT_PLAYLIST_URI)
					.setResources(this, R.array.Audio86876_track_files, R.array.Audio86876_track_titles,
						R.array.Audio86876_track_descriptions, R.array.Audio86876_track_types)
					.setBuildMode(PlaylistBuildMode.AUTOMATIC)
		    		.setPlayOrder(getPlaylistMode())
		    		.setRepeatMode(getRepeatMode())
					.setOwner(this.getClass().getName())
					.build();
				bindListAdapter(listView);
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio86876_track_types, R.array.Audio86876_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio86876_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

        ScreenHelper.init(this);
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Items get info.position without positionOffset as their id, because onContextItemSelected
	 * adds the offset back. Nothing is added for an invalid index, the track info item only for a
	 * non-null item, and the ringtone item only with telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + positionOffset;
        if ((playlist != null) &&
        	playlist.isValidIndex(position)) {
    		AudioItem item = playlist.getItem(position);
    		if (item != null) {
		        menu.setHeaderTitle(item.getName());
	            menu.add(MENU_TRACK_INFO,
	            		info.position, 0, R.string.audio_context_menu_track_info);
    		} else {
		        menu.setHeaderTitle(R.string.audio_context_menu_title);
    		}
			if (ringtoneEnabled &&
				hasTelephony()) {
				menu.add(MENU_RINGTONE,
						info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(MENU_NOTIFICATION_SOUND,
						info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(MENU_ALARM_SOUND,
						info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(MENU_SHARE_TRACK,
						info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

    /**
     * showDialog creates each managed dialog once and calls onPrepareDialog before every show, so
     * trackInfoView is inflated once per dialog and refilled each time.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
		switch (id) {
		case 0:
			dialog = AboutDialogFactory.create(this);
			break;
		case DIALOG_TRACK_INFO:
	        LayoutInflater factory = LayoutInflater.from(this);
	        trackInfoView = factory.inflate(R.layout.audio_track_info, null);
	        dialog = new AlertDialog.Builder(this)
	            .setTitle(R.string.track_info_dialog_title)
	            .setView(trackInfoView)
	            .setPositiveButton(android.R.string.ok, new DialogClickListener(this))
	            .setOnCancelListener(new DialogCancelListener(this))
	            .create();
		     break;
		case DIALOG_GET_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
        	dialog = progressDialog;
        	progressDialog.setMessage(getString(R.string.getting_track_info));
        	progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog runs CancelTaskListener2 with this activity.
			progressDialog.setOnCancelListener(new CancelTaskListener2(this));
	        break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
    }

    /**
     * The share intent is fixed here from the current state. The refresh item is kept only when
     * needRefreshAction is set, and a progress request recorded before the menu existed is shown
     * now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)  {
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				if (provider != null) {
					// ShareActionProvider keeps its ranking of chosen share targets in this
					// history file.
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the info loader with interruption, drops pendingItem and the service reference, and
     * clears both drawables of the background view so it no longer holds images.
     */
    @Override
	protected void onDestroy() {
    	ActivityTracker.onDestroy(this);
    	super.onDestroy();
		AudioService audioService = this.audioService;
    	if (loadTask != null) {
    		loadTask.cancel(true);
    		loadTask = null;
    	}
    	pendingItem = null;
		if (audioService != null) {
			this.audioService = null;
		}
		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

    @Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// Start playing the selected file
		int trackIndex = positionOffset + position;
		// Negative indexes are skipped; the click still reaches super.
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(list, view, position, id);
	}

	/**
	 * Handles Options Menu selections
	 *
	 * @param item selected menu item
	 *
	 * @return true if handled
	 */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean wasHandled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
		        Intent serviceIntent = new Intent(audioService.getStopAction(), null,
		                this, audioService.getClass());
		        startService(serviceIntent);
			}
		    wasHandled = true;
		    break;
		case R.id.refresh:
	    	// Saving the scroll position first lets bindListAdapter put the list back where it was
	    	// once the expanded playlist arrives.
	    	savePosition();
			expandPlaylist();
		    wasHandled = true;
		    break;
		case R.id.share:
		    startActivity(createShareIntent());
		    wasHandled = true;
		    break;
		// The shuffle items leave wasHandled false, so ActionBarHelper and then super also see
		// them.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
		    break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
		    break;
		// Repeat choices count as handled only with a playlist; without one they fall through to
		// ActionBarHelper and super.
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			    wasHandled = true;
			}
		    break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			    wasHandled = true;
			}
		    break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			    wasHandled = true;
			}
		    break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService audioService = this.audioService;
			}
        	// This item always ends with the no_current_track toast.
        	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
		    wasHandled = true;
		    break;
		default:
			break;
		}
		if (!wasHandled) {
			// Unhandled items go to ActionBarHelper first, then to super.
			wasHandled = ActionBarHelper.handleOptionsItem(this, item);
		}
		if (!wasHandled) {
			wasHandled = super.onOptionsItemSelected(item);
		}
		return wasHandled;
	}

    @Override
	protected void onPause() {
    	ActivityTracker.onPause(this);
        super.onPause();
        // The scroll position is written on every pause, so bindListAdapter can restore it on the
        // next bind.
        savePosition();
        configRetained = false;
    }

    @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// The info dialog is refilled only while showingTrackInfo is set; otherwise it keeps its
		// previous contents.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo &&
				(trackInfoView != null)) {
				final TextView titleTextView =
					(TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleTextView != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						titleTextView.setText(trackInfoTitle);
					} else {
						titleTextView.setText(getString(R.string.track_has_no_title));
					}
				}
				final View artistHeaderView =
					trackInfoView.findViewById(R.id.artist_heading); 
				final View artistRuleView =
					trackInfoView.findViewById(R.id.artist_line);
				final TextView artistTextView =
					(TextView)trackInfoView.findViewById(R.id.artist_text); 
				// Each optional field shows its heading, rule and text together when non-empty and
				// hides all three otherwise, while the title shows a placeholder instead of
				// hiding.
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (artistHeaderView != null) {
						artistHeaderView.setVisibility(View.VISIBLE);
					}
					if (artistRuleView != null) {
						artistRuleView.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeaderView != null) {
						artistHeaderView.setVisibility(View.GONE);
					}
					if (artistRuleView != null) {
						artistRuleView.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}
				final View albumHeaderView =
					trackInfoView.findViewById(R.id.album_heading); 
				final View albumRuleView =
					trackInfoView.findViewById(R.id.album_line);
				final TextView albumTextView =
					(TextView)trackInfoView.findViewById(R.id.album_text); 
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (albumHeaderView != null) {
						albumHeaderView.setVisibility(View.VISIBLE);
					}
					if (albumRuleView != null) {
						albumRuleView.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeaderView != null) {
						albumHeaderView.setVisibility(View.GONE);
					}
					if (albumRuleView != null) {
						albumRuleView.setVisibility(View.GONE);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}
				final View yearHeaderView =
						trackInfoView.findViewById(R.id.year_heading); 
				final View yearRuleView =
					trackInfoView.findViewById(R.id.year_line);
				final TextView yearTextView =
					(TextView)trackInfoView.findViewById(R.id.year_text); 
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (yearHeaderView != null) {
						yearHeaderView.setVisibility(View.VISIBLE);
					}
					if (yearRuleView != null) {
						yearRuleView.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeaderView != null) {
						yearHeaderView.setVisibility(View.GONE);
					}
					if (yearRuleView != null) {
						yearRuleView.setVisibility(View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}
				final View shoutcastHeaderView =
						trackInfoView.findViewById(R.id.shoutcast_heading); 
				final View shoutcastRuleView =
					trackInfoView.findViewById(R.id.shoutcast_line);
				final TextView shoutcastTextView =
					(TextView)trackInfoView.findViewById(R.id.shoutcast_text); 
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (shoutcastHeaderView != null) {
						shoutcastHeaderView.setVisibility(View.VISIBLE);
					}
					if (shoutcastRuleView != null) {
						shoutcastRuleView.setVisibility(View.VISIBLE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeaderView != null) {
						shoutcastHeaderView.setVisibility(View.GONE);
					}
					if (shoutcastRuleView != null) {
						shoutcastRuleView.setVisibility(View.GONE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}
				final View descriptionHeaderView =
					trackInfoView.findViewById(R.id.description_heading); 
				final View descriptionRuleView =
					trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView =
					(TextView)trackInfoView.findViewById(R.id.description_text); 
				if ((trackInfoLink != null) && (trackInfoLink.length() > 0)) {
					if (descriptionHeaderView != null) {
						descriptionHeaderView.setVisibility(View.VISIBLE);
					}
					if (descriptionRuleView != null) {
						descriptionRuleView.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoLink);
						descriptionTextView.setVisibility(View.VISIBLE);
						ScrollView scrollView =
							(ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
					        // The scroll is posted to the scroll view, so it runs after this
					        // method returns, and it is posted only when there is description
					        // text.
					        Runnable scrollRunnable = new ScrollRunnable2(this, scrollView);
					        scrollView.post(scrollRunnable);
						}
					}
				} else {
					if (descriptionHeaderView != null) {
						descriptionHeaderView.setVisibility(View.GONE);
					}
					if (descriptionRuleView != null) {
						descriptionRuleView.setVisibility(View.GONE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GET_TRACK_INFO) {
			AudioItem item = pendingItem;
			if (item != null) {
				// Loader choice: live streams go to LiveStreamTask by uri, assets to
				// MetadataLoaderTask on an opened descriptor, and everything else to
				// FileTrackInfoTask by uri.
				if (item.getType().isLiveStream()) {
					final AudioItem selectedItem = item;
					pendingItem = selectedItem;
					StreamInfoListener callback = new StreamInfoListener(this, selectedItem);
					LiveStreamTask liveTask = new LiveStreamTask(callback);
					loadTask = liveTask;
					liveTask.execute(new String[] { selectedItem.getUri() });
				} else {
					final AudioItem selectedItem = item;
					pendingItem = selectedItem;
			        StreamInfoFallbackListener taskReady = new StreamInfoFallbackListener(this, selectedItem);
			        if (item.isAsset()) {
			        	MetadataLoaderTask assetTask = new MetadataLoaderTask(taskReady);
						loadTask = assetTask;
			        	try {
							String relativePath = selectedItem.getUri();
							String relativeFolder = (playlist != null) ? playlist.getFolder() : null;
							// The asset path gets the playlist folder as prefix when that folder
							// is non-empty: folder audio and uri t1.mp3 give audio/t1.mp3.
							String assetPath = ((relativeFolder != null) &&
									(!"".equals(relativeFolder))) ?
									relativeFolder + "/" + relativePath : relativePath;
							AssetFileDescriptor descriptor = getAssets().openFd(assetPath);
							assetTask.execute(new AssetFileDescriptor[] { descriptor });
						} catch (IOException e) {
							// When the asset cannot be opened, the fetch is abandoned and
							// ResetInfoRunnable is posted to run after this method returns.
							e.printStackTrace();
							loadTask = null;
							pendingItem = null;
							if (handler != null) {
						        Runnable trackInfoErrorRunnable = new ResetInfoRunnable(this, selectedItem);
						        handler.post(trackInfoErrorRunnable);
							}
						}
			        } else {
			        	FileTrackInfoTask fileTask = new FileTrackInfoTask(taskReady);
						loadTask = fileTask;
						fileTask.execute(new String[] { selectedItem.getUri() });
			        }
				}
			} else if (handler != null) {
		        // With no pending item the error runnable is posted instead of starting a loader.
		        Runnable trackInfoEmptyRunnable = new TrackInfoErrorRunnable4(this);
		        handler.post(trackInfoEmptyRunnable);
			}
		}
	}

    /**
     * Checks the submenu item for the stored mode; any play order other than SEQUENTIAL marks
     * shuffle on, and an unknown repeat mode marks off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenuItem != null) {
			SubMenu subMenu = shuffleMenuItem.getSubMenu();
			if (subMenu != null) {
				int shuffleModeId = getPlaylistMode() == PlayOrder.SEQUENTIAL ?
						R.id.shuffle_mode_off :
						R.id.shuffle_mode_on;
				MenuItem shuffleMode = subMenu.findItem(shuffleModeId);
				if (shuffleMode != null) {
					shuffleMode.setChecked(true);
				}
			}
		}
		MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatMenuItem != null) {
			SubMenu subMenu = repeatMenuItem.getSubMenu();
			if (subMenu != null) {
				int repeatModeId = R.id.repeat_mode_off;
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF:
					repeatModeId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					repeatModeId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					repeatModeId = R.id.repeat_mode_all;
					break;
				default:
					repeatModeId = R.id.repeat_mode_off;
					break;
				}
				MenuItem repeatModeItem = subMenu.findItem(repeatModeId);
				if (repeatModeItem != null) {
					repeatModeItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);

    }

    @Override
	protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed: an EXPANDED status expands again, SAVED loads
        // with the 24 hour age, and any other status does nothing.
        if (playlistExpandable) {
        	ActivityTracker.onRestart();
        	PlaylistStatus playlistStatus = Audio86876_PlaylistManager.readStatus(this);
        	if (playlistStatus == PlaylistStatus.EXPANDED) {
        		expandPlaylist();
        	} else if (playlistStatus == PlaylistStatus.SAVED) {
        		loadPlaylist(PLAYLIST_DURATION_LIMIT_MILLISECS);
        	}
        }
	}

    @Override
	protected void onRestoreInstanceState(Bundle bundle) {
    	super.onRestoreInstanceState(bundle);
    	// Kept in a field until onResume applies it to the list view.
    	this.listState = bundle.getParcelable("listState");
    }

    @Override
	protected void onResume() {
		super.onResume();

		// Applied once and cleared, so a later resume does not jump back to this position.
		if (listState != null) {
	    	getListView().onRestoreInstanceState(listState);
			listState = null;
		}
        ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Only records that a configuration change is under way; onPause clears the flag again.
		configRetained = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Keeping it in listState as well means the next onResume reapplies it even when the
		// activity is not recreated.
		this.listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", this.listState);
		// Written only while a fetch is pending, so onCreate reads null otherwise.
		if (pendingItem != null) {
			savedInstanceState.putParcelable(BUNDLE_GETTING_TRACK_INFO, pendingItem);
		}
		savedInstanceState.putBoolean(BUNDLE_SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo &&
			(trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY() ;
				savedInstanceState.putInt(BUNDLE_TRACK_INFO_SCROLLY, trackInfoScrollY);
			}
		}
		savedInstanceState.putString(BUNDLE_TRACK_INFO_TITLE, trackInfoTitle);
		savedInstanceState.putString(BUNDLE_TRACK_INFO_ALBUM, trackInfoAlbum);
		savedInstanceState.putString(BUNDLE_TRACK_INFO_ARTIST, trackInfoArtist);
		savedInstanceState.putString(BUNDLE_TRACK_INFO_YEAR, trackInfoYear);
		savedInstanceState.putString(BUNDLE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		savedInstanceState.putString(BUNDLE_TRACK_INFO_DESCRIPTION, trackInfoLink);
		savedInstanceState.putBoolean(BUNDLE_START_PROGRESS_WHEN_ACTION_READY, progressPending);
		savedInstanceState.putBoolean(BUNDLE_NEEDS_REFRESH_ACTION, needRefreshAction);
		savedInstanceState.putBoolean(BUNDLE_IS_EXPANDABLE, playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	/**
	 * Each receiver is registered only when its field is null, which onStop restores after
	 * unregistering, so repeated start and stop cycles never register one twice. refreshSeekBar
	 * runs last and disables the bar while isPlayingPlaylist is false.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeMode);

        // The player type is reloaded on each start.
        playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceConnected) {
			if (!bindRequested) {
				bindRequested = true;
		        Intent serviceIntent = new Intent(SERVICE_ACTION, null,
		                this, AudioService.class);
	    		serviceIntent.putExtra(EXTRA_PLAYER_TYPE, PLAYER_TYPE_STREAM);
		        bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
		if (audioServiceReceiver == null) {
	       IntentFilter audioIntentFilter = new IntentFilter("com.Garvalix.Maher.Al.Mueaqly.broadcast.STATE_CHANGED");
	       audioIntentFilter.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.NOW_PLAYING_TEXT_CHANGED");
	       audioIntentFilter.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.POSITION_CHANGED");
	       audioIntentFilter.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.TRACK_CHANGED");
	       audioIntentFilter.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.ERROR");
	       audioIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	       audioServiceReceiver = new Audio86876$AudioServiceReceiver(this);
	       if (audioServiceReceiver != null) {
	           registerReceiver(audioServiceReceiver, audioIntentFilter);
	       }
		}
		if (ringtoneReceiver == null) {
		    IntentFilter setRingtoneIntentFilter = new IntentFilter("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.RINGTONE_SET");
		    setRingtoneIntentFilter.addAction("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.ERROR");
		    setRingtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		    ringtoneReceiver = new Audio86876$SetRingtoneReceiver(this);
		    if (ringtoneReceiver != null) {
		        registerReceiver(ringtoneReceiver, setRingtoneIntentFilter);
		    }
		}
		if (playlistManagerReceiver == null) {
		    IntentFilter playlistManagerIntentFilter = new IntentFilter("com.Garvalix.Maher.Al.Mueaqly.Audio86876.PlaylistManager.broadcast.PLAYLIST_LOADED");
		    playlistManagerIntentFilter.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86876.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		    playlistManagerIntentFilter.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86876.PlaylistManager.broadcast.PLAYLIST_SAVED");
		    playlistManagerIntentFilter.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86876.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		    playlistManagerIntentFilter.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86876.PlaylistManager.broadcast.ERROR");
		    playlistManagerIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		    playlistManagerReceiver = new Audio86876$PlaylistManagerReceiver(this);
		    if (playlistManagerReceiver != null) {
		        registerReceiver(playlistManagerReceiver, playlistManagerIntentFilter);
		    }
		}
        refreshSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is saved only when it is expandable and the manager is not already saving
		// or expanding.
		if (playlistExpandable) {
		if (!Audio86876_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		}
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		// Unbinding also covers a bind that has not connected yet, since bindRequested alone is
		// enough.
		if (serviceConnected || bindRequested) {
	        unbindService(audioServiceConnection);
			serviceConnected = false;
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

        // Cached views are dropped so the next refreshSeekBar and setTrackTitle look them up again.
        trackTitleView = null;
    	seekBar = null;
    	// Hiding the spinner also clears progressPending, so a progress request still waiting for
    	// the menu is dropped.
    	hideRefreshProgress();
    	ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
}
