/*
 * Shows a fixed audio playlist as a list with play, pause, previous, next, shuffle and repeat
 * controls, and drives playback through a bound AudioService. The playlist is either built
 * directly from string-array resources or, when expandable, loaded or expanded by
 * Audio86886_PlaylistManager. The manager's results come back through the playlist manager
 * receiver, while the service's state, position and title come back through the audio service
 * receiver. Both receivers write into package-private fields here, such as playlist, audioService,
 * seekBar, statusText and timeBlinker. onStart binds the service and registers the three
 * receivers; onStop saves, unbinds, unregisters and drops cached views, which are then looked up
 * again on demand. A context menu on list rows offers ringtone, share, track info and cache
 * actions, and shuffle and repeat choices persist in SharedPreferences.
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
import android.widget.ListAdapter;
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

public class Audio86886 extends SherlockListActivity implements View.OnClickListener {
  
  private static boolean liveStreamAllowed = true;
  private static ThemeHelper themeHelper = new ThemeHelper();

  /**
   * Named preference file holding PLAY_LIST_MODE and REPEAT_MODE. List position, player state and
   * current track go to getPreferences, which is a separate file private to this activity.
   */
  private final static String PREFS_NAME = "com.Garvalix.Maher.Al.Mueaqly.AudioActivity";
  private final static String LIST_INDEX = "listIndex";
  private final static String LIST_TOP = "listTop";
  private final static String PLAY_LIST_MODE = "PLAYLIST_MODE";
  private final static String REPEAT_MODE = "REPEAT_MODE";
  private final static String PLAYER_STATE = "playerState";
  private final static String CURRENT_TRACK = "currentTrack";
  
  /**
   * IDs passed to showDialog: onCreateDialog builds each dialog once, and onPrepareDialog fills or
   * starts it every time it is shown.
   */
  private final static int ABOUT_DIALOG = 0;
  private final static int INFO_DIALOG = 2;
  private final static int GETTING_TRACK_INFO_DIALOG = 3;

  /**
   * File the playlist manager loads from and saves to; it is sent with every LOAD, EXPAND and SAVE
   * request.
   */
  private final static String PLAYLIST_FILENAME = "Audio86886_playlist.json";
  
  /**
   * -1 means not yet resolved; onCreate fills it from ActionBarHelper and onStart reapplies it to
   * the action bar.
   */
  int themeIndex = -1;
  
  private View trackInfoView;
  /**
   * Track metadata shown by INFO_DIALOG, written to and read back from the instance state bundle
   * so the dialog text survives activity recreation.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Vertical scroll of the info dialog's scroll view, captured in onSaveInstanceState only while
   * the dialog is showing.
   */
  int trackInfoScrollY;
  boolean showingTrackInfo;
  /**
   * Item whose info GETTING_TRACK_INFO_DIALOG is fetching; when restored non-null in onCreate, the
   * saved playlist is loaded regardless of age.
   */
  AudioItem gettingTrackItem;
  private CacheRefreshTask pendingTask;
  PendingTask pendingOperation;
  
  /**
   * Added to list positions to get playlist indices. It is private and never assigned, so it stays
   * 0 and positions equal indices.
   */
  private int listOffset;
  /**
   * Set when showRefreshProgress runs before the options menu exists; onCreateOptionsMenu then
   * starts the progress view and clears the flag.
   */
  private boolean refreshPending;
  /**
   * Only expandable playlists keep the refresh menu item; onCreateOptionsMenu removes the item
   * otherwise.
   */
  private boolean refreshActionNeeded;
  private boolean playlistIsExpandable;
  /**
   * When true, updateListView starts track 0 if the service is stopped or active on another
   * playlist, then clears the flag.
   */
  boolean pendingScrollSync;
  /**
   * Last text given to setTrackTitle. The receivers compare it with no_track, and it is saved in
   * instance state to restore the title.
   */
  String statusText;
  
  Playlist playlist;
  
  /**
   * Refreshed from PodcastPreferences in every onStart.
   */
  private PlayerType streamType = PlayerType.STREAM;
  
  /**
   * One Toast reused by showToast, so quick mode changes replace its text instead of queuing
   * several toasts.
   */
  private Toast toast = null;
  
  /**
   * bindRequested is set as soon as bindService is called, so onStart and playTrackAt do not bind
   * twice; onStop clears both flags after unbinding.
   */
  boolean serviceBound = false;
  private boolean bindRequested = false;
  boolean serviceReady;
  /**
   * Null until the player connection supplies it, and again after onDestroy; nearly every control
   * checks it before use.
   */
  AudioService audioService;
  private ServiceConnection playerConnection;
  AudioCacheService audioCacheService;
  private ServiceConnection cacheConnection;
  
  private MenuItem refreshMenuItem;
  private boolean retainingConfig;
  
  private Audio86886$PlaylistManagerReceiver playlistReceiver;
  private Audio86886$AudioServiceReceiver audioServiceReceiver;
  private Audio86886$SetRingtoneReceiver setRingtoneReceiver;

  private boolean ringtoneEnabled = true;
  private boolean notificationEnabled = true;
  private boolean alarmEnabled = true;
  private boolean shareEnabled = true;
  private boolean shareMenuEnabled = true;
  
  private ImageView artworkView;

  TextView currentTimeView;
  private TextView totalTimeView;
  private TextView trackTitleView;
  private Parcelable listState;
  private int lastRotation = -1;
  
  private ImageButton playButton;

  private ImageButton pauseButton;

  SeekBar seekBar;
  
  /**
   * Started by the receivers when playback pauses and stopped when it prepares, plays or stops.
   */
  ProgressUpdater5 timeBlinker;

  boolean loading = false;
  TrackInfoTask loadTask;
  
  /**
   * Created in the constructor, so it posts to the thread that built the activity; used to post
   * track-info results and error toasts.
   */
  private final Handler handler;
  /**
   * Posted by refreshSeekBar to run one second later while the service is playing.
   */
  Runnable progressUpdater;
  
  /**
   * Creates the service connections and helpers before any lifecycle callback, and gives each of
   * them this activity.
   */
  public Audio86886() {
    super();
    handler = new Handler();
    playerConnection = new PlayerServiceConnection4(this);
    cacheConnection = new CacheServiceConnection10(this);
    timeBlinker = new ProgressUpdater5(
        new BlinkTask4(this));
    progressUpdater = new ProgressUpdaterAlt2(this);
  }
  
  /**
   * Builds the share text for an item: the title plus artist, album and year in brackets, skipping
   * empty parts, then the URI when showsUri is set. For example, title T, artist R, no album and
   * year Y give "T (R, Y)". The result is always passed through the listening_to format string.
   */
  private String describeTrack(AudioItem audioItem) {
    String contentDesc = "";
    if (audioItem != null) {
      contentDesc = audioItem.getTitle();
      // With no title, the description is the URI alone, and artist, album and year are not used;
      // a null or empty URI leaves it empty.
      if ((contentDesc == null) ||
          (contentDesc.length() <= 0)) {
        contentDesc = audioItem.getUri();
        if ((contentDesc != null) &&
            (contentDesc.length() > 0)) {
          contentDesc = audioItem.getUri();
        } else {
          contentDesc = "";
        }
      } else {
        String artist = audioItem.getArtist();
        String album = audioItem.getAlbum();
        String year = audioItem.getYear();
        
        boolean haveArtist = (artist != null) &&
            (artist.length() > 0);
        boolean haveAlbum = (album != null) &&
            (album.length() > 0);
        boolean haveYear = (year != null) &&
            (year.length() > 0);
        
        if (haveArtist || haveAlbum || haveYear) {
          contentDesc += " (";
          if (haveArtist) {
            contentDesc += artist;
            if (haveAlbum) {
              contentDesc += ", " + album;
            }
            if (haveYear) {
              contentDesc += ", " + year;
            }
          } else if (haveAlbum) {
            contentDesc += album;
            if (haveYear) {
              contentDesc += ", " + year;
            }
          } else if (haveYear) {
            contentDesc += year;
          }
          contentDesc += ")";
        }
        // Only items with a title reach this step, so an untitled item never gets its URI appended
        // twice.
        if (audioItem.showsUri()) {
          if (contentDesc.length() > 0) {
            contentDesc += " ";
          }
          contentDesc += audioItem.getUri();
        }
      }
    }
    return getString(R.string.listening_to, contentDesc);
  }
  
  /**
   * Checks external storage, the playlist and the index in that order, and refuses live streams.
   * It then starts SetRingtoneService with the item, the playlist folder and the RingtoneManager
   * type; each failure shows a long toast instead.
   */
  private void setRingtoneFromItem(int menuItemIndex, int type) {
    // Check to see that the SD card is available
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      if (playlist != null) {
        AudioItem item = null;
        if (playlist.isValidIndex(menuItemIndex)) {
          item = playlist.getItem(menuItemIndex);
        }
        if (item != null) {
          if (item.getType().isLiveStream()) {
            Toast.makeText(this, 
                getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), 
                Toast.LENGTH_LONG).show();
          } else {
            // Ringtone requests go ahead only when isWifiOnlyDevice returns true, which is also
            // the condition for offering the ringtone entry in the context menu.
            if (!isWifiOnlyDevice() && (type == RingtoneManager.TYPE_RINGTONE)) {
              Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 
                  Toast.LENGTH_LONG).show();
            } else {
              Intent intent = new Intent(this, SetRingtoneService.class);
              intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.AUDIO_ITEM", item);
              intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.AUDIO_FOLDER",
                  playlist.getFolder());
              intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.RINGTONE_TYPE", type);
              startService(intent);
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
          getString(
              R.string.unable_to_set_no_external_storage,
              getTypeLabel(type)), 
          Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Asks the manager to LOAD the saved playlist if it is no older than maxAge milliseconds; the
   * outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
   */
  private void loadPlaylistIfStale(long maxAge) {
    Intent pmIntent = new Intent(
        "com.Garvalix.Maher.Al.Mueaqly.Audio86886.PlaylistManager.action.LOAD", null, this, 
        Audio86886_PlaylistManager.class);
    pmIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME",
        PLAYLIST_FILENAME);
    pmIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.MAX_AGE_MILLISECS",
        maxAge);
    startService(pmIntent);
  }
  
  /**
   * Creates the PlaylistAdapter on the first call and otherwise swaps the current playlist into
   * it, then restores the saved scroll position. A null list does nothing.
   */
  void updateListView(ListView list) {
    if (list != null) {
      if (getListAdapter() == null) {
        ListAdapter adapter = new PlaylistAdapter(this, playlist,
            R.layout.audio_list_row_audio86886);
        setListAdapter(adapter);
      } else {
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
        }
      }
      // Reads the index and pixel offset written by savePlaybackPosition; with nothing saved, both
      // are 0 and the list scrolls to the top.
      SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
      if (prefs != null) {
        int index = prefs.getInt(LIST_INDEX, 0);
        int top = prefs.getInt(LIST_TOP, 0);
        
        getListView().setSelectionFromTop(index, top);
      }
      // The flag is cleared only once both the playlist and the service exist, so the check is
      // retried on a later call until then.
      if (pendingScrollSync) {
        if ((playlist != null) && (audioService != null)) {
          final boolean playingCurrentPlaylist = 
              playlist.isSamePlaylist(audioService.getPlaylist());
          if (audioService.isStopped() || 
              (audioService.isActive() && !playingCurrentPlaylist)) {
            playTrackAt(0);
          }
          pendingScrollSync = false;
        }
      }
    }
  }
  
  /**
   * Orders other than SEQUENTIAL and SHUFFLE show the shuffle-off icon.
   */
  void updateShuffleIndicator(PlayOrder order) {
    ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
    if (indicator != null) {
      switch(order) {
        case SEQUENTIAL:
          indicator.setImageDrawable(getResources().getDrawable(
              R.drawable.ic_indicator_shuffle_off));
          break;
        case SHUFFLE:
          indicator.setImageDrawable(getResources().getDrawable(
              R.drawable.ic_indicator_shuffle_on));
          break;
        default:
          indicator.setImageDrawable(getResources().getDrawable(
              R.drawable.ic_indicator_shuffle_off));
      }
    }
  }
  
  /**
   * Applies the order to the activity playlist and to the service's playlist, shuffling each only
   * when switching to SHUFFLE. It then updates the indicator, persists the choice and shows
   * toastText if it is non-empty.
   */
  private void setPlaylistMode(PlayOrder order, String toastText) {
    if (playlist != null) {
      playlist.setPlayOrder(order);
      if (order == PlayOrder.SHUFFLE) {
        playlist.shuffle();
      }
    }
    Playlist servicePlaylist = null;
    if (audioService != null) {
      servicePlaylist = audioService.getPlaylist();
    }
    if (servicePlaylist != null) {
      servicePlaylist.setPlayOrder(order);
      if (order == PlayOrder.SHUFFLE) {
        // The service playlist is not reshuffled when hasSameOrder says it already matches the
        // activity playlist that was just shuffled.
        boolean shouldShuffle = true;
        if (playlist != null) {
          if (servicePlaylist.hasSameOrder(playlist)) {
            shouldShuffle = false;
          }
        }
        if (shouldShuffle) {
          servicePlaylist.shuffle();
        }
      }
    }
    updateShuffleIndicator(order);
    
    SharedPreferences settings = 
        getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (settings != null) {
      SharedPreferences.Editor editor = settings.edit();
      if (editor != null) {
        // Stored as the enum name, which getPlaylistMode reads back with valueOf.
        editor.putString(PLAY_LIST_MODE, order.name());
        editor.commit();
      }
    }
    if ((toastText != null) && (toastText.length() > 0)) {
      showToast(toastText);
    }
  }
  
  /**
   * Modes outside the three listed show the repeat-off icon.
   */
  void updateRepeatIndicator(RepeatMode mode) {
    ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
    if (indicator != null) {
      switch(mode) {
        case OFF:
          indicator.setImageDrawable(getResources().getDrawable(
              R.drawable.ic_indicator_repeat_off));
          break;
        case ONE_TRACK:
          indicator.setImageDrawable(getResources().getDrawable(
              R.drawable.ic_indicator_repeat_one));
          break;
        case ALL_TRACKS:
          indicator.setImageDrawable(getResources().getDrawable(
              R.drawable.ic_indicator_repeat_all));
          break;
        default:
          indicator.setImageDrawable(getResources().getDrawable(
              R.drawable.ic_indicator_repeat_off));
      }
    }
  }
  
  /**
   * Pushes the mode to the service and the playlist, updates the indicator, persists the enum name
   * for getRepeatMode and shows the toast if its text is non-empty.
   */
  private void setRepeatMode(RepeatMode mode, String toastText) {
    if (audioService != null) {
      audioService.setRepeatMode(mode);
    }
    if (playlist != null) {
      playlist.setRepeatMode(mode);
    }
    updateRepeatIndicator(mode);
    
    SharedPreferences settings = 
        getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (settings != null) {
      SharedPreferences.Editor editor = settings.edit();
      if (editor != null) {
        editor.putString(REPEAT_MODE, mode.name());
        editor.commit();
      }
    }
    if ((toastText != null) && (toastText.length() > 0)) {
      showToast(toastText);
    }
  }

  /**
   * Null or empty text shows nothing; otherwise the single cached Toast gets the new text and is
   * shown again.
   */
  private void showToast(String toastText) {
    if ((toastText != null) && (toastText.length() > 0)) {
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null) {
        toast.setText(toastText);
        toast.show();
      }
    }
  }
  
  /**
   * Exactly one of the play and pause buttons is visible. A playing request shows pause only when
   * the service is on this activity's playlist, so playing=true for another playlist still shows
   * play. Both buttons are found on first use.
   */
  void updatePlayPauseButtons(boolean playing) {
    playing = playing && isPlayingCurrentPlaylist();
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      if (playing) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      if (playing) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /** Whether the audio cache holds a file for the given URI. */
  boolean isCached(String uri) {
    // Returns false without a bound cache service, or for a null or empty URI, before the file
    // system is checked.
    return (audioCacheService != null) && (uri != null) && (uri.length() > 0) &&
        new File(audioCacheService.getFilePath(uri)).exists();
  }

  /**
   * Moves the playlist to position, passes the playlist to the service and sends the play action
   * with TRACK_INDEX. If the activity is not yet bound, it also binds using the same intent.
   */
  void playTrackAt(int position) {
    if (playlist != null) {
      playlist.setCurrentIndex(position);
    }
    // Requires a list adapter to be set; nothing is sent when the adapter has no item at position
    // or there is no service.
    if ((AudioItem) getListAdapter().getItem(position) != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.refresh();
      audioService.setAutoPlay(false);
      Intent i = new Intent(audioService.getPlayAction(), null,
          this, audioService.getClass());
      i.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.TRACK_INDEX", position);
      startService(i);
      // Clearing trackTitleView makes refreshSeekBar set the title again from the service's
      // now-playing text.
      trackTitleView = null;
      if (!serviceBound) {
        bindRequested = true;
        bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
      } else {
        refreshSeekBar();
      }
    }
  }

  /** Hands the new playlist to the service, keeping the service's current track. */
  void syncServicePlaylist(Playlist newPlaylist) {
    if ((audioService != null) && (newPlaylist != null)) {
      final Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null) {
        Playlist.checkState();
        // There are three outcomes. If the service playlist isSamePlaylist as the new one, its
        // index is remapped and handed over. If it matches the activity playlist but not the new
        // one, the block is skipped and the new playlist is still handed over with the player
        // state. If it is neither, the method returns without giving the service anything.
        if (!servicePlaylist.matches(playlist) || servicePlaylist.isSamePlaylist(newPlaylist)) {
          if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
            return;
          }
          // Find the track position of the service's current item in the
          // new playlist.
          int posInList = servicePlaylist.getCurrentIndex();
          // When the service playlist's index does not point at the item the service is playing,
          // that item is searched for in the new playlist, first with indexOf and then by URI. A
          // result of -1 leaves the new playlist's index unchanged.
          if (posInList == -1 ||  
              !AudioItem.isSame(
              servicePlaylist.getItem(posInList), 
              audioService.getCurrentItem())) {
            AudioItem serviceItem = audioService.getCurrentItem();
            if (serviceItem != null) {
              posInList = newPlaylist.indexOf(serviceItem);
              if (posInList == -1) {
                posInList = newPlaylist.indexOfUri(serviceItem.getUri());
              }
            } else {
              posInList = -1;
            }
          }
          if (newPlaylist.isValidIndex(posInList)) {
            newPlaylist.setCurrentIndex(posInList);
          }
        }
        // Copy the player state.
        newPlaylist.setPlayerState(audioService.getState());
      }
      // Reached when the service has no playlist yet, or when the checks above did not return
      // early.
      audioService.setPlaylist(newPlaylist);
      audioService.refresh();
    }
  }

  /**
   * setTotalTimeText and setCurrentTimeText find their views on first use; onStop does not clear
   * these fields.
   */
  private void setTotalTimeText(String text) {
    if (totalTimeView == null) {
      totalTimeView = (TextView) findViewById(R.id.time_total);
    }
    if (totalTimeView != null) {
      totalTimeView.setText(text);
    }
  }

  /**
   * Only the three RingtoneManager types have labels. Any other value throws
   * IllegalArgumentException, so every caller must pass one of them.
   */
  private String getTypeLabel(int type) {
    String label;
    switch (type) {
      case RingtoneManager.TYPE_RINGTONE:
        label = getString(R.string.ringtone);
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        label = getString(R.string.notification_sound);
        break;
      case RingtoneManager.TYPE_ALARM:
        label = getString(R.string.alarm_sound);
        break;
      default:
        throw new IllegalArgumentException("Invalid type: " + type);
    }
    return label;
  }

  void setCurrentTimeText(String text) {
    if (currentTimeView == null) {
      currentTimeView = (TextView) findViewById(R.id.time_current);
    }
    if (currentTimeView != null) {
      currentTimeView.setText(text);
    }
  }

  /**
   * statusText is updated even when the title view cannot be found, so the receivers and
   * onSaveInstanceState still see the latest text.
   */
  final void setTrackTitle(String text) {
    this.statusText = text;
    if (trackTitleView == null) {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(text);
    }
  }

  /**
   * Builds an automatic playlist with the stored modes, publishes it as the manager's current
   * playlist, and asks the manager to EXPAND it from the four track resource arrays, saving
   * afterwards. The PLAYLIST_EXPANDED broadcast then installs the result. If build returns null, a
   * toast is shown and the list is redrawn with the existing playlist.
   */
  final void expandPlaylist() {
    Intent pmIntent = new Intent(
        "com.Garvalix.Maher.Al.Mueaqly.Audio86886.PlaylistManager.action.EXPAND", null,
        getApplicationContext(), Audio86886_PlaylistManager.class);
    Playlist newPlaylist = new PlaylistExpander(this).
        setUri("Audio86886/playlist_515306_530702_86886").
        setBuildMode(PlaylistBuildMode.AUTOMATIC).
        setPlayOrder(getPlaylistMode()).
        setRepeatMode(getRepeatMode()).
        setOwner(getClass().getName()).
        build();
    if (newPlaylist != null) {
      Audio86886_PlaylistManager.setCurrentPlaylist(newPlaylist);
      pmIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILES_RES_ID",
          R.array.Audio86886_track_files);
      pmIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TITLES_RES_ID",
          R.array.Audio86886_track_titles);
      pmIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
          R.array.Audio86886_track_descriptions);
      pmIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TRACK_TYPES_RES_ID",
          R.array.Audio86886_track_types);
      pmIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME",
          PLAYLIST_FILENAME);
      pmIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
          true);
      startService(pmIntent);
      // The progress view is shown here and hidden by the receiver on PLAYLIST_EXPANDED or on an
      // ERROR_EXPANDING status.
      showRefreshProgress();
    } else {
      Toast.makeText(this, R.string.unable_to_expand_playlist, 
          Toast.LENGTH_LONG).show();
      updateListView(getListView());
    }
  }

  /**
   * The stored preference comes first and defaults to OFF when unset. The playlist, service and
   * OFF fallbacks apply only if no preferences object is returned. valueOf throws if the stored
   * string is not a RepeatMode name.
   */
  final RepeatMode getRepeatMode() {
    RepeatMode mode = null;
    SharedPreferences settings = 
        getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (settings != null) {
      mode = RepeatMode.valueOf(
          settings.getString(REPEAT_MODE, RepeatMode.OFF.name()));
    }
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

  /**
   * Same lookup order as getRepeatMode, with SEQUENTIAL as the default and PlayOrder names in
   * storage.
   */
  final PlayOrder getPlaylistMode() {
    PlayOrder order = null;
    SharedPreferences settings = 
        getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (settings != null) {
      order = PlayOrder.valueOf(
          settings.getString(PLAY_LIST_MODE, PlayOrder.SEQUENTIAL.name()));
    }
    if (order == null) {
      if (playlist != null) {
        order = playlist.getPlayOrder();
      } else if (audioService != null) {
        order = audioService.getPlayOrder();
      } else {
        order = PlayOrder.SEQUENTIAL;
      }
    }
    return order;
  }

  /**
   * Saves the first visible row and its top pixel offset, along with the playlist's player state
   * and current index. For example, row 5 scrolled 12 pixels up is saved as index 5 and top -12,
   * which updateListView passes to setSelectionFromTop.
   */
  private void savePlaybackPosition() {
    int index = getListView().getFirstVisiblePosition();
    View firstChild = getListView().getChildAt(0);
    // An empty list has no first child, so the offset falls back to 0.
    int top = (firstChild == null) ? 0 : firstChild.getTop();
    SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putInt(LIST_INDEX, index);
        editor.putInt(LIST_TOP, top);
        if (playlist != null) {
          editor.putString(PLAYER_STATE, playlist.getPlayerState().name());
          editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }

  /**
   * Guard used by the receivers and the controls: true only when a service is bound and its
   * playlist isSamePlaylist as the one shown here.
   */
  final boolean isPlayingCurrentPlaylist() {
    return (audioService != null) && (playlist != null) &&
        playlist.isSamePlaylist(audioService.getPlaylist());
  }

  /**
   * Returns true when there is no TelephonyManager or when the phone type is anything other than
   * PHONE_TYPE_NONE.
   */
  private boolean isWifiOnlyDevice() {
    TelephonyManager telephonyManager = 
        (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    return (telephonyManager == null) ||
        (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
  }

  /**
   * Prefers the prepared service's now-playing text, ignoring the no_track placeholder, and
   * appends the URI when the current item shows it. Without a prepared service, it describes the
   * playlist's current item. If the text is still empty, it falls back to the action bar title.
   */
  private Intent buildShareIntent() {
    String contentDesc = "";
    if ((audioService != null) && audioService.isPrepared()) {
      String nowPlaying = audioService.getNowPlayingText();
      if ((nowPlaying != null) && (nowPlaying.length() > 0) &&
          !nowPlaying.equals(getString(R.string.no_track))) {
        contentDesc = getString(R.string.listening_to, nowPlaying);
      }
      AudioItem audioItem = audioService.getCurrentItem();
      if ((audioItem != null) && audioItem.showsUri()) {
        if (contentDesc.length() > 0) {
          contentDesc += " ";
        }
        contentDesc += audioItem.getUri();
      }
    } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
      contentDesc = describeTrack(playlist.getCurrentItem());
    }
    if (contentDesc.length() == 0) {
      contentDesc = getString(R.string.listening_to, 
          ActionBarHelper.getTitle(this, themeIndex));
    }
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_TEXT, contentDesc);
    return shareIntent;
  }

  /**
   * Replaces the refresh action with an indeterminate progress view; before the options menu
   * exists, the request is only remembered in refreshPending.
   */
  private void showRefreshProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      refreshPending = false;
    } else {
      // The menu is not ready yet; start the progress once it is.
      refreshPending = true;
    }
  }

  /**
   * Also clears refreshPending, so a menu created later does not restart the progress view.
   */
  final void hideRefreshProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(null);
    }
    refreshPending = false;
  }

  /**
   * Looks up the seek bar on every call and enables it only while the service plays this playlist.
   * When the service is prepared, it copies duration, position and total time into the views.
   */
  final void refreshSeekBar() {
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (seekBar != null) {
      if ((audioService != null) && isPlayingCurrentPlaylist()) {
        seekBar.setEnabled(true);
        if (audioService.isPrepared()) {
          seekBar.setMax(audioService.getDuration());
          if (trackTitleView == null) {
            setTrackTitle(audioService.getNowPlayingText());
          }
          int position = audioService.getPosition();
          // A position or duration of -1 shows 0:00 instead of a formatted time.
          if (position != -1) {
            seekBar.setProgress(position);
            setCurrentTimeText(TimeFormatter.format(position));
          } else {
            seekBar.setProgress(0);
            setCurrentTimeText("0:00");
          }
          int duration = audioService.getDuration();
          if (duration != -1) {
            setTotalTimeText(TimeFormatter.format(duration));
          } else {
            setTotalTimeText("0:00");
          }
          if (audioService.isPlaying()) {
            // Schedules progressUpdater once, one second later, on the seek bar's view.
            seekBar.postDelayed(progressUpdater, 1000L);
          }
        } else {
          seekBar.setProgress(0);
        }
        // Each call installs a new PlayerSeekListener and then syncs the play and pause buttons to
        // the service's playing state.
        seekBar.setOnSeekBarChangeListener(new PlayerSeekListener(this));
        updatePlayPauseButtons(audioService.isPlaying());
      } else {
        seekBar.setEnabled(false);
      }
    }
  }

  /**
   * Asks the manager to SAVE the activity's playlist to PLAYLIST_FILENAME.
   */
  final void savePlaylist() {
    Intent pmIntent = new Intent(
        "com.Garvalix.Maher.Al.Mueaqly.Audio86886.PlaylistManager.action.SAVE", null, this, 
        Audio86886_PlaylistManager.class);
    pmIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME",
        PLAYLIST_FILENAME);
    // The intent carries only the file name, so the playlist to save is published through the
    // manager's static current playlist before the service starts.
    Audio86886_PlaylistManager.setCurrentPlaylist(playlist);
    startService(pmIntent);
  }

  // Listeners ----------------------------------------
  
  @Override
  public void onClick(View v) {
    // Dispatches on the clicked view's ID; views with other IDs are ignored.
    if (v != null) {
      int id = v.getId();
      if (id == R.id.play) {
        if (audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.refresh();
          Intent i = new Intent(audioService.getPlayAction(), null,
              this, audioService.getClass());
          // Plays the playlist's current index, or index 0 when there is no playlist, after
          // passing the playlist to the service.
          int index = 0;
          if (playlist != null) {
            index = playlist.getCurrentIndex();
          }
          i.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.TRACK_INDEX", index);
          i.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.PLAYER_TYPE", 0);
          startService(i);
        }
      } else if (id == R.id.pause) {
        if (audioService != null) {
          Intent i = new Intent(audioService.getPauseAction(), null,
              this, audioService.getClass());
          startService(i);
        }
      } else if (id == R.id.stop) {
        if (audioService != null) {
          Intent i = new Intent(audioService.getStopAction(), null,
              this, audioService.getClass());
          startService(i);
        }
      } else if (id == R.id.prev) {
        // Previous and next go through the service only when it plays this playlist; otherwise
        // they move the local playlist and redraw the list, or show a toast when there is no
        // playlist.
        if (isPlayingCurrentPlaylist()) {
          Intent i = new Intent(audioService.getPreviousAction(), null, this, 
              audioService.getClass());
          startService(i);
        } else if (playlist != null) {
          playlist.previous();
          BaseAdapter adapter = (BaseAdapter) getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, 
              Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.next) {
        if (isPlayingCurrentPlaylist()) {
          Intent i = new Intent(audioService.getNextAction(), null, this, 
              audioService.getClass());
          startService(i);
        } else if (playlist != null) {
          playlist.next(AdvanceReason.MANUAL);
          BaseAdapter adapter = (BaseAdapter) getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, 
              Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.indicator_shuffle_box) {
        PlayOrder mode = getPlaylistMode();
        // Toggles between SEQUENTIAL and SHUFFLE from the stored mode, with a toast confirming the
        // new state.
        if (mode == PlayOrder.SEQUENTIAL) {
          setPlaylistMode(PlayOrder.SHUFFLE,
              getString(R.string.audio_shuffle_is_on));
        } else {
          setPlaylistMode(PlayOrder.SEQUENTIAL,
              getString(R.string.audio_shuffle_is_off));
        }
      } else if (id == R.id.indicator_repeat_box) {
        RepeatMode mode = getRepeatMode();
        // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each step.
        switch(mode) {
          case OFF:
            setRepeatMode(RepeatMode.ONE_TRACK, 
                getString(R.string.repeating_current_song));
            break;
          case ONE_TRACK:
            setRepeatMode(RepeatMode.ALL_TRACKS, 
                getString(R.string.repeating_all_songs));
            break;
          case ALL_TRACKS:
            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
            break;
        }
      }
    }
  }
  
  /**
   * Item IDs are list positions and group IDs choose the action. Groups 1 to 3 set a ringtone
   * type, 4 shares, 6 fetches track info, and 11 and 12 download with and without autoplay. Group
   * 13 cancels a download, 14 and 15 play, 16 pauses, 17 stops, 18 rewinds and 19 deletes cached
   * audio.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    int menuItemIndex = item.getItemId();
    if (menuItemIndex != -1) {
      // Converts the list position into a playlist index; an item ID of -1 skips this and goes
      // straight to the superclass.
      menuItemIndex += listOffset;
      switch (item.getGroupId()) {
        case 1:
          if (ringtoneEnabled) {
            setRingtoneFromItem(menuItemIndex, 
                RingtoneManager.TYPE_RINGTONE);
          }
          break;
        case 2:
          if (notificationEnabled) {
            setRingtoneFromItem(menuItemIndex,
                RingtoneManager.TYPE_NOTIFICATION);
          }
          break;
        case 3:
          if (alarmEnabled) {
            setRingtoneFromItem(menuItemIndex, 
                RingtoneManager.TYPE_ALARM);
          }
          break;
        case 4:
          if (shareEnabled) {
            // Shares one item's description, falling back to the action bar title when the
            // description is empty; a missing playlist or item shows a toast and shares nothing.
            Intent shareIntent = null;
            if (playlist != null) {
              AudioItem audioItem = playlist.getItem(menuItemIndex);
              if (audioItem != null) {
                String contentDesc = describeTrack(audioItem);
                if (contentDesc.length() == 0) {
                  contentDesc = getString(R.string.listening_to, 
                      ActionBarHelper.getTitle(this, themeIndex));
                }
                shareIntent = new Intent();
                shareIntent.setAction(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, contentDesc);
              } else {
                Toast.makeText(this, 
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
          break;
        case 6:
          if (playlist != null) {
            AudioItem track = playlist.getItem(menuItemIndex);
            if (track != null) {
              track.getType().isLiveStream();
              gettingTrackItem = track;
              showDialog(GETTING_TRACK_INFO_DIALOG);
            }
          }
          break;
        case 11:
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(menuItemIndex);
            if ((audioItem != null) && audioItem.isDownloadable() && 
                !audioItem.getType().isLiveStream()) {
              // Calls the bound cache service directly when available; otherwise it starts
              // AudioCacheService with a DOWNLOAD intent carrying the URI and the AUTOPLAY flag.
              if (audioCacheService != null) {
                audioCacheService.download(
                    audioItem.getUri(), false, true);
              } else {
                Intent intent = new Intent(
                    "com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.DOWNLOAD", null,
                    getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI", audioItem.getUri());
                intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.AUTOPLAY", true);
                startService(intent);
              }
            }
          }
          break;
        case 12:
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(menuItemIndex);
            if ((audioItem != null) && audioItem.isDownloadable() && 
                !audioItem.getType().isLiveStream()) {
              if (audioCacheService != null) {
                audioCacheService.download(
                    audioItem.getUri(), false, false);
              } else {
                Intent intent = new Intent(
                    "com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.DOWNLOAD", null,
                    getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI", audioItem.getUri());
                intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.AUTOPLAY", false);
                startService(intent);
              }
            }
          }
          break;
        case 13:
          if ((playlist != null) && (audioCacheService != null)) {
            AudioItem audioItem = playlist.getItem(menuItemIndex);
            if (audioItem != null) {
              audioCacheService.cancelDownload(audioItem.getUri());
            }
          }
          break;
        case 14:
          playTrackAt(menuItemIndex);
          break;
        case 15:
          playTrackAt(menuItemIndex);
          break;
        case 16:
          if (audioService != null && playlist != null) {
            boolean playingCurrentPlaylist = 
                playlist.isSamePlaylist(audioService.getPlaylist());
            playingCurrentPlaylist = playingCurrentPlaylist && 
                playlist.isCurrentIndex(menuItemIndex);
            // Pause and stop act only when the selected row is the current item of the playlist
            // the service is playing.
            if (playingCurrentPlaylist) {
              audioService.refresh();
              audioService.setAutoPlay(false);
              Intent i = new Intent(audioService.getPauseAction(), null,
                  this, audioService.getClass());
              startService(i);
            }
          }
          break;
        case 17:
          if (audioService != null && playlist != null) {
            boolean playingCurrentPlaylist = 
                playlist.isSamePlaylist(audioService.getPlaylist());
            playingCurrentPlaylist = playingCurrentPlaylist && 
                playlist.isCurrentIndex(menuItemIndex);
            if (playingCurrentPlaylist) {
              audioService.refresh();
              audioService.setAutoPlay(false);
              Intent i = new Intent(audioService.getStopAction(), null,
                  this, audioService.getClass());
              startService(i);
            }
          }
          break;
        case 18:
          if (audioService != null && playlist != null) {
            boolean playingCurrentPlaylist = 
                playlist.isSamePlaylist(audioService.getPlaylist());
            playingCurrentPlaylist = playingCurrentPlaylist && 
                playlist.isCurrentIndex(menuItemIndex);
            boolean change = false;
            // For the playing item, the service seeks to 0 and the cached progress is reset. Other
            // items only have their cached progress reset, which needs a bound cache service. The
            // list is redrawn only if something changed.
            if (playingCurrentPlaylist) {
              audioService.refresh();
              audioService.setAutoPlay(false);
              change = true;
              audioService.seekTo(0);
              if (audioCacheService != null) {
                audioCacheService.setProgress(playlist.getItemUri(menuItemIndex), 0);
              }
            } else if (audioCacheService != null) {
              audioCacheService.setProgress(playlist.getItemUri(menuItemIndex), 0);
              change = true;
            }
            if (change) {
              BaseAdapter adapter = (BaseAdapter) getListAdapter();
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            }
          }
          break;
        case 19:
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(menuItemIndex);
            if (audioItem != null) {
              if (audioCacheService != null) {
                audioCacheService.deleteAudio(
                    audioItem.getUri());
              } else {
                Intent intent = new Intent(
                    "com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.DELETE", null,
                    getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI", audioItem.getUri());
                startService(intent);
              }
            }
          }
          break;
        // Unknown groups go to the superclass; every handled group returns true below.
        default:
          return super.onContextItemSelected(item);
      }
      
      return true;
    }
    return super.onContextItemSelected(item);
  }
  
  // Activity --------------------------------------------------------

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  @Override
  public void onBackPressed() {
    ActivityTracker.onBackPressed(this);
    super.onBackPressed();
  }

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Sets up the controls, theme and context menu, restores state from the bundle, then obtains
    // the playlist. Expandable playlists are loaded through the manager; fixed ones are built from
    // resources and shown at once; if an expansion is already running, it only shows progress and
    // waits for the broadcast.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);
    
    // The music controls live in a ViewStub; if inflation returns no view, the stub is hidden and
    // the lookups below find nothing and skip their listeners.
    ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
    if (controlStub != null) {
      controlStub.setLayoutResource(R.layout.music_controls);
      // -1 is View.NO_ID, so the inflated root keeps the ID from its own layout.
      controlStub.setInflatedId(-1);
      View v = controlStub.inflate();
      if (v == null) {
        controlStub.setVisibility(View.GONE);
      } else {
        TextView titleView = (TextView) v.findViewById(R.id.track_title);
        if (titleView != null) {
          try {
            titleView.setTextColor(ColorParser.parse("#bebebe"));
          } catch (IllegalArgumentException e) {
            // Do nothing if we can't parse the color string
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
    
    ImageButton button = (ImageButton) findViewById(R.id.prev);
    if (button != null) {
      button.setOnClickListener(this);
    }
    button = (ImageButton) findViewById(R.id.next);
    if (button != null) {
      button.setOnClickListener(this);
    }
    View indicatorBox = findViewById(R.id.indicator_shuffle_box);
    if (indicatorBox != null) {
      indicatorBox.setOnClickListener(this);
    }
    indicatorBox = findViewById(R.id.indicator_repeat_box);
    if (indicatorBox != null) {
      indicatorBox.setOnClickListener(this);
    }
    
    // Resolved only once per instance; onStart reuses the value.
    if (themeIndex == -1) {
      themeIndex = ActionBarHelper.getThemeId(this);
    }
    
    ActionBar ab = getSupportActionBar();
    if (ab != null) {
      ActionBarHelper.setup(ab, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
      ActionBarHelper.applyTheme(this, ab, themeIndex);
    }
    
    ListView listView = getListView();
    // Long presses on rows open the menu built in onCreateContextMenu.
    registerForContextMenu(listView);
    
    View v = findViewById(R.id.background_frosting);
    if (v != null) {
      v.setBackgroundColor(0x7f333333);
    }
    
    boolean trackInfoRequested = false;
    // Restores the track info fields, the title and the refresh flags written by
    // onSaveInstanceState.
    if (savedInstanceState != null) {
      showingTrackInfo = 
          savedInstanceState.getBoolean("ShowingTrackInfo");
      gettingTrackItem = 
          savedInstanceState.getParcelable("GettingTrackInfo");
      // A fetch in progress or an open info dialog both count as a track info request.
      trackInfoRequested = (gettingTrackItem != null) || showingTrackInfo;
      trackInfoTitle = 
          savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = 
          savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = 
          savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = 
          savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = 
          savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = 
          savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = 
          savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = 
          savedInstanceState.getString("StatusText");
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      refreshPending = 
          savedInstanceState.getBoolean("StartProgressWhenActionReady");
      refreshActionNeeded = 
          savedInstanceState.getBoolean("NeedRefreshAction");
      playlistIsExpandable = 
          savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    // Reset on every create, so updateListView does not auto-play track 0 here.
    pendingScrollSync = false;
    // When an expansion is already running, no new load or build is started here; the expansion's
    // broadcast supplies the playlist.
    if (!Audio86886_PlaylistManager.isExpanding(this)) {
      playlistIsExpandable = Playlist.isExpandable(this, 
          R.array.Audio86886_track_types,
          R.array.Audio86886_track_files);
      if (playlistIsExpandable) {
        refreshActionNeeded = true;
        // 24 hours in milliseconds: 1000 times 60 times 60 times 24 gives 86,400,000.
        long maxAge = 1000 * 60 * 60 * 24;
        // Load the saved playlist regardless of age while track info is pending.
        if (showingTrackInfo || trackInfoRequested) {
          maxAge = 0;
        }
        loadPlaylistIfStale(maxAge);
      } else {
        // A fixed playlist is built synchronously from the four resource arrays with the stored
        // modes, so no manager round trip is needed.
        playlist = new PlaylistExpander(this).
            setUri("Audio86886/playlist_515306_530702_86886").
            setResources(this, R.array.Audio86886_track_files, 
                R.array.Audio86886_track_titles,
                R.array.Audio86886_track_descriptions, 
                R.array.Audio86886_track_types).
            setBuildMode(PlaylistBuildMode.AUTOMATIC).
            setPlayOrder(getPlaylistMode()).
            setRepeatMode(getRepeatMode()).
            setOwner(this.getClass().getName()).
            build();
        updateListView(listView);
      }
    } else {
      // Without a bundle, the expandable flag is recomputed; with one, the restored value is kept.
      if (savedInstanceState == null) {
        playlistIsExpandable = Playlist.isExpandable(this, 
            R.array.Audio86886_track_types,
            R.array.Audio86886_track_files);
        refreshActionNeeded = playlistIsExpandable;
      }
      if (Audio86886_PlaylistManager.isLoadingOrExpanding(this)) {
        showRefreshProgress();
      }
    }
    
    // Hardware volume keys adjust the music stream while this activity is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    
    ActivityTracker.onCreate(this, 
        (LinearLayout) findViewById(R.id.contentLayout));
    
    ScreenHelper.init(this);
    {
      WindowManager wm = 
          (WindowManager) getSystemService(Context.WINDOW_SERVICE);
      Display display = wm.getDefaultDisplay();
      if (display != null) {
        lastRotation = display.getRotation();
      }
    }
  }
  
  /**
   * Each entry's item ID is the raw list position; listOffset is added only to look up the
   * playlist item, and onContextItemSelected adds it again. An invalid index adds no entries.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, 
      ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    AdapterView.AdapterContextMenuInfo info = 
        (AdapterView.AdapterContextMenuInfo) menuInfo;
    String title = null;
    // For example, with listOffset 0, row 3 looks up playlist item 3.
    int menuItemIndex = 
        info.position + listOffset;
    if ((playlist != null) && playlist.isValidIndex(menuItemIndex)) {
      AudioItem audioItem = playlist.getItem(menuItemIndex);
      if (audioItem != null) {
        title = audioItem.getTitle();
        menu.setHeaderTitle(title);
        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // The ringtone entry uses the same condition that setRingtoneFromItem requires.
      if (ringtoneEnabled &&
          isWifiOnlyDevice()) {
        menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
      }
      if (notificationEnabled) {
        menu.add(2, info.position, 0, 
            R.string.audio_context_menu_notification_sound);
      }
      if (alarmEnabled) {
        menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (shareEnabled) {
        menu.add(4, info.position, 0, R.string.audio_context_menu_share);
      }
    }
  }
  
  /**
   * INFO_DIALOG keeps its inflated view in trackInfoView so onPrepareDialog and
   * onSaveInstanceState can reach its fields. GETTING_TRACK_INFO_DIALOG is an indeterminate
   * progress dialog whose cancellation goes to TaskCancelListenerAlt.
   */
  @Override
  protected Dialog onCreateDialog(int whichDialog) {
    Dialog dialog = null;
    switch (whichDialog) {
      case ABOUT_DIALOG:
        dialog = AboutDialogFactory.create(this);
        break;
      case INFO_DIALOG:
        LayoutInflater inflater = 
        LayoutInflater.from(this);
        // Inflated without a parent because the view is handed to the AlertDialog builder.
        trackInfoView = 
        inflater.inflate(R.layout.audio_track_info, null);
        dialog = 
        new AlertDialog.Builder(this).
            setTitle(R.string.track_info_dialog_title).
            setView(trackInfoView).
            setPositiveButton(android.R.string.ok, 
                  new DialogOkListenerAlt(this)).
            setOnCancelListener(
                 new DialogCancelListenerAlt(this)).
             create();
        break;
      case GETTING_TRACK_INFO_DIALOG:
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(
            new TaskCancelListenerAlt(
                this));
        dialog = progressDialog;
        break;
      default:
        dialog = super.onCreateDialog(whichDialog);
        break;
    }
    return dialog;
  }
  
  /**
   * The share provider gets an intent built now, so the shared text reflects the track at the time
   * the menu was created.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);
    if (shareMenuEnabled) {
      MenuItem item = menu.findItem(R.id.share);
      if (item != null) {
        ShareActionProvider provider =
                (ShareActionProvider) item.getActionProvider();
        if (provider != null) {
          // Share history is stored in a named file so the provider can rank share targets.
          provider.setShareHistoryFileName("share_history.xml");
          provider.setShareIntent(buildShareIntent());
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }
    inflater.inflate(R.menu.default_options_menu, menu);
    // The refresh item is kept only for expandable playlists, and a progress request made before
    // the menu existed is replayed here.
    if (refreshActionNeeded) {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (refreshPending) {
        showRefreshProgress();
      }
    } else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
  }

  
  /**
   * Cancels the track info task, drops the service reference so late callbacks see null, and
   * releases the artwork drawables.
   */
  @Override
  protected void onDestroy() {
    ActivityTracker.onDestroy(this);
    super.onDestroy();
    if (loadTask != null) {
      loadTask.cancel(true);
      loadTask = null;
    }
    gettingTrackItem = null;
    this.audioService = null;
    if (artworkView != null) {
      artworkView.setImageDrawable(null);
      artworkView.setBackgroundDrawable(null);
      artworkView = null;
    }
  }
  
  /**
   * A tap plays the tapped row; negative playlist indices are ignored.
   */
  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    int trackPosition = position + listOffset;
    if (trackPosition >= 0) {
      playTrackAt(trackPosition);
    }
    super.onListItemClick(l, v, position, id);
  }
  
  /**
   * handled stays false for the shuffle items and for the repeat items when there is no playlist,
   * so those items fall through to ActionBarHelper and the superclass.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    boolean handled = false;
    switch (item.getItemId()) {
      case R.id.stop:
        if (audioService != null) {
          Intent i = new Intent(audioService.getStopAction(), null,
              this, audioService.getClass());
          startService(i);
        }
        handled = true;
        break;
      case R.id.refresh:
        // The scroll position is saved first so updateListView can restore it once the expansion
        // finishes.
        savePlaybackPosition();
        expandPlaylist();
        handled = true;
        break;
      case R.id.share:
        Intent shareIntent = buildShareIntent();
        startActivity(shareIntent);
        handled = true;
        break;
      case R.id.shuffle_mode_on:
        // The menu path passes no toast text, so changing modes here is silent.
        setPlaylistMode(PlayOrder.SHUFFLE, null);
        break;
      case R.id.shuffle_mode_off:
        setPlaylistMode(PlayOrder.SEQUENTIAL, null);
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
      case R.id.goto_current_track:
        Toast.makeText(this, R.string.no_current_track, 
            Toast.LENGTH_LONG).show();
        handled = true;
        break;
    }
    if (handled || ActionBarHelper.handleOptionsItem(this, item) ||
        super.onOptionsItemSelected(item)) {
      return true;
    }
    return false;
  }
  
  @Override
  protected void onPause() {
    // Scroll position, player state and current track are written on every pause.
    ActivityTracker.onPause(this);
    super.onPause();
    savePlaybackPosition();
    retainingConfig = false;
  }
  
  /**
   * INFO_DIALOG copies the metadata into its views. GETTING_TRACK_INFO_DIALOG starts the
   * background fetch for gettingTrackItem.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    
    if (id == INFO_DIALOG) {
      // Each section (artist, album, year, shoutcast and description) shows its heading, divider
      // and text only when its value is non-empty, and hides all three otherwise; an empty title
      // shows track_has_no_title.
      if (showingTrackInfo && (trackInfoView != null)) {
        TextView view = (TextView) trackInfoView.findViewById(R.id.title_text);
        if (view != null) {
          if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
            view.setText(trackInfoTitle);
          } else {
            view.setText(getString(R.string.track_has_no_title));
          }
        }
        
        View headerView = trackInfoView.findViewById(R.id.artist_heading);
        View dividerView =
            trackInfoView.findViewById(R.id.artist_line);
        view = 
             (TextView) trackInfoView.findViewById(R.id.artist_text);
        if ((trackInfoArtist != null) && 
            (trackInfoArtist.length() > 0)) {
          if (headerView != null) {
            headerView.setVisibility(View.VISIBLE);
          }
          if (dividerView != null) {
            dividerView.setVisibility(View.VISIBLE);
          }
          if (view != null) {
            view.setText(trackInfoArtist);
            view.setVisibility(View.VISIBLE);
          }
        } else {
          if (headerView != null) {
            headerView.setVisibility(View.GONE);
          }
          if (dividerView != null) {
            dividerView.setVisibility(View.GONE);
          }
          if (view != null) {
            view.setVisibility(View.GONE);
          }
        }
        
        headerView = 
            trackInfoView.findViewById(R.id.album_heading);
        dividerView =
            trackInfoView.findViewById(R.id.album_line);
        view = (TextView) trackInfoView.findViewById(R.id.album_text);
        if ((trackInfoAlbum != null) && 
            (trackInfoAlbum.length() > 0)) {
          if (headerView != null) {
            headerView.setVisibility(View.VISIBLE);
          }
          if (dividerView != null) {
            dividerView.setVisibility(View.VISIBLE);
          }
          if (view != null) {
            view.setText(trackInfoAlbum);
            view.setVisibility(View.VISIBLE);
          }
        } else {
          if (headerView != null) {
            headerView.setVisibility(View.GONE);
          }
          if (dividerView != null) {
            dividerView.setVisibility(View.GONE);
          }
          if (view != null) {
            view.setVisibility(View.GONE);
          }
        }
        
        headerView = 
        trackInfoView.findViewById(R.id.year_heading);
        dividerView =
        trackInfoView.findViewById(R.id.year_line);
        view = 
        (TextView) trackInfoView.findViewById(R.id.year_text);
        if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
          if (headerView != null) {
            headerView.setVisibility(View.VISIBLE);
          }
          if (dividerView != null) {
            dividerView.setVisibility(View.VISIBLE);
          }
          if (view != null) {
            view.setText(trackInfoYear);
            view.setVisibility(View.VISIBLE);
          }
        } else {
          if (headerView != null) {
            headerView.setVisibility(View.GONE);
          }
          if (dividerView != null) {
            dividerView.setVisibility(View.GONE);
          }
          if (view != null) {
            view.setVisibility(View.GONE);
          }
        }
        
        headerView =
        trackInfoView.findViewById(R.id.shoutcast_heading);
        dividerView =
        trackInfoView.findViewById(R.id.shoutcast_line);
        view = 
        (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        if ((trackInfoShoutcast != null) && 
            (trackInfoShoutcast.length() > 0)) {
          if (headerView != null) {
            headerView.setVisibility(View.VISIBLE);
          }
          if (dividerView != null) {
            dividerView.setVisibility(View.VISIBLE);
          }
          if (view != null) {
            view.setText(trackInfoShoutcast);
            view.setVisibility(View.VISIBLE);
          }
        } else {
          if (headerView != null) {
            headerView.setVisibility(View.GONE);
          }
          if (dividerView != null) {
            dividerView.setVisibility(View.GONE);
          }
          if (view != null) {
            view.setVisibility(View.GONE);
          }
        }
        
        headerView = 
            trackInfoView.findViewById(R.id.description_heading);
        dividerView =
            trackInfoView.findViewById(R.id.description_line);
        view = (TextView) trackInfoView.findViewById(R.id.description_text);
        if ((trackInfoDescription != null) && 
            (trackInfoDescription.length() > 0)) {
          if (headerView != null) {
            headerView.setVisibility(View.VISIBLE);
          }
          if (dividerView != null) {
            dividerView.setVisibility(View.VISIBLE);
          }
          if (view != null) {
            view.setText(trackInfoDescription);
            view.setVisibility(View.VISIBLE);
            // The scroll is posted to the ScrollView's message queue rather than run immediately.
            ScrollView sv = 
                (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
              sv.post(new ScrollToPositionAlt(this, sv));
            }
          }
        } else {
          if (headerView != null) {
            headerView.setVisibility(View.GONE);
          }
          if (dividerView != null) {
            dividerView.setVisibility(View.GONE);
          }
          if (view != null) {
            view.setVisibility(View.GONE);
          }
        }
      }
    } else if (id == GETTING_TRACK_INFO_DIALOG) {
      // Live streams use LiveStreamTask, assets use MetadataLoaderTask on an opened asset
      // descriptor, and other items use FileTrackInfoTask. loadTask keeps the task so onDestroy
      // can cancel it.
      AudioItem audioItem = gettingTrackItem;
      if (audioItem != null) {
        if (audioItem.getType().isLiveStream()) {
          gettingTrackItem = 
 audioItem;
          StreamInfoCallback3 callback = 
              new StreamInfoCallback3(this, audioItem);
          LiveStreamTask liveStreamTask = new LiveStreamTask(callback);
          loadTask = liveStreamTask;
          liveStreamTask.execute(new String[] {
              audioItem.getUri() });
        } else {
          gettingTrackItem = 
 audioItem;
          AudioInfoCallbackAlt callback = 
              new AudioInfoCallbackAlt(this, audioItem);
          if (audioItem.isAsset()) {
            MetadataLoaderTask metadataLoaderTask = 
 new MetadataLoaderTask(
                callback);
            loadTask = metadataLoaderTask;
            try {
              String assetPath = audioItem.getUri();
              String folderPath = (playlist != null) ? playlist.getFolder() : null;
              // A non-empty folder is prefixed to the URI, so folder f and URI a.mp3 open f/a.mp3;
              // a null or empty folder opens the URI as it is.
              if (!((folderPath == null) || 
                  "".equals(folderPath))) {
                assetPath = folderPath + "/" +
                    assetPath;
              }
              AssetFileDescriptor afd = getAssets().openFd(assetPath);
              metadataLoaderTask.execute(new AssetFileDescriptor[] { afd });
            } catch (IOException ioe) {
              ioe.printStackTrace();
              loadTask = null;
              gettingTrackItem = null;
              if (handler != null) {
                handler.post(new TrackInfoUpdaterAlt(this, audioItem));
              }
            }
          } else {
            FileTrackInfoTask fileTask = new FileTrackInfoTask(callback);
            loadTask = fileTask;
            fileTask.execute(audioItem.getUri());                
          }
        }
      } else {
        // With no item to fetch, an error toast is posted to the handler.
        if (handler != null) {
          handler.post(new TrackInfoErrorToastAlt(this));
        }
      }
    }
  }
  
  /**
   * Checks the submenu entries matching the stored shuffle and repeat modes each time the menu is
   * shown.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
    if (menuItem != null) {
      SubMenu subMenu = menuItem.getSubMenu();
      if (subMenu != null) {
        menuItem = subMenu.findItem(
            (getPlaylistMode() == PlayOrder.SEQUENTIAL) ? 
                  R.id.shuffle_mode_off :
                  R.id.shuffle_mode_on);
        if (menuItem != null) {
          menuItem.setChecked(true);
        }
      }
    }
    menuItem = menu.findItem(R.id.repeat_mode);
    if (menuItem != null) {
      SubMenu subMenu = menuItem.getSubMenu();
      if (subMenu != null) {
        int id = R.id.repeat_mode_off;
        RepeatMode mode = getRepeatMode();
        switch(mode) {
          case OFF:
            id = R.id.repeat_mode_off;
            break;
          case ONE_TRACK:
            id = R.id.repeat_mode_single;
            break;
          case ALL_TRACKS:
            id = R.id.repeat_mode_all;
            break;
        }
        menuItem = subMenu.findItem(id);
        if (menuItem != null) {
          menuItem.setChecked(true);
        }
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }
  
  /**
   * For expandable playlists, reads the manager's status. EXPANDED runs expandPlaylist again,
   * SAVED reloads the file if it is older than 24 hours, and any other status does nothing.
   */
  @Override
  protected void onRestart() {
    super.onRestart();
    if (playlistIsExpandable) {
      ActivityTracker.onRestart();
      PlaylistStatus status = Audio86886_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        long maxAge = 1000 * 60 * 60 * 24;
        loadPlaylistIfStale(maxAge);
      }
    }
  }
  
  /**
   * The list scroll state is held until onResume, when the list view applies it and drops the
   * reference.
   */
  @Override
  protected void onRestoreInstanceState(Bundle state) {
    super.onRestoreInstanceState(state);
    listState = state.getParcelable("listState");
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    if (listState != null) {
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }
    ActivityTracker.onResume(this);
  }
  
  /**
   * Marks that a configuration change is retaining this instance; onPause resets the flag.
   */
  @Override
  public Object onRetainNonConfigurationInstance() {
    retainingConfig = true;
    return super.onRetainNonConfigurationInstance();
  }
  
  /**
   * Each key written here must match the key onCreate or onRestoreInstanceState reads back.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", listState);
    if (gettingTrackItem != null) {
      outState.putParcelable("GettingTrackInfo", 
          gettingTrackItem);
    }
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The dialog's scroll offset is captured only while it is showing; otherwise the last known
    // value is not saved.
    if (showingTrackInfo && (trackInfoView != null)) {
      View view = trackInfoView.findViewById(R.id.scrollview);
      if (view != null) {
        trackInfoScrollY = view.getScrollY();
        outState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }
    outState.putString("TrackInfoTitle", trackInfoTitle);
    outState.putString("TrackInfoAlbum", trackInfoAlbum);
    outState.putString("TrackInfoArtist", trackInfoArtist);
    outState.putString("TrackInfoYear", trackInfoYear);
    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    outState.putString("TrackInfoDescription", trackInfoDescription);
    outState.putBoolean("StartProgressWhenActionReady", refreshPending);
    outState.putBoolean("NeedRefreshAction", refreshActionNeeded);
    outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
    outState.putString("StatusText", statusText);
  }
  
  /**
   * Binds with a START intent only if no bind is outstanding, registers each receiver once (a null
   * field means unregistered), then syncs the seek bar with the service.
   */
  @Override
  protected void onStart() {
    super.onStart();
    ActivityTracker.onStart(this);
    {
      ActionBar ab = getSupportActionBar();
      ActionBarHelper.updateTheme(ab, themeIndex);
    }
    
    // Read on every start, so preference changes made while the activity was stopped take effect.
    streamType = PodcastPreferences.getPlayerType(this);
    
    // Bind to the audio service
    if (!serviceBound && !bindRequested) {
      // Set before bindService so that a second onStart or a playTrackAt call does not bind again
      // before onStop.
      bindRequested = true;
      Intent i = new Intent("com.Garvalix.Maher.Al.Mueaqly.audio.action.START",
          null, this, AudioService.class);
      i.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.PLAYER_TYPE", 0);
      bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
    }
    
    if (audioServiceReceiver == null) {
      IntentFilter itf = 
          new IntentFilter(
              "com.Garvalix.Maher.Al.Mueaqly.broadcast.STATE_CHANGED");
      itf.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.NOW_PLAYING_TEXT_CHANGED");
      itf.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.POSITION_CHANGED");
      itf.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.TRACK_CHANGED");
      itf.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.ERROR");
      itf.addCategory(Intent.CATEGORY_DEFAULT);
      
      audioServiceReceiver = new Audio86886$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, itf);
      }
    }
    
    if (setRingtoneReceiver == null) {
      IntentFilter itf = 
          new IntentFilter(
              "com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.RINGTONE_SET");
      itf.addAction("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.ERROR");
      itf.addCategory(Intent.CATEGORY_DEFAULT);
      
      setRingtoneReceiver = new Audio86886$SetRingtoneReceiver(this);
      if (setRingtoneReceiver != null) {
        registerReceiver(setRingtoneReceiver, itf);
      }
    }
    
    if (playlistReceiver == null) {
      IntentFilter itf = 
          new IntentFilter(
              "com.Garvalix.Maher.Al.Mueaqly.Audio86886.PlaylistManager.broadcast.PLAYLIST_LOADED");
      itf.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86886.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      itf.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86886.PlaylistManager.broadcast.PLAYLIST_SAVED");
      itf.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86886.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      itf.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86886.PlaylistManager.broadcast.ERROR");
      itf.addCategory(Intent.CATEGORY_DEFAULT);
      
      playlistReceiver = new Audio86886$PlaylistManagerReceiver(this);
      if (playlistReceiver != null) {
        registerReceiver(playlistReceiver, itf);
      }
    }

    // The seek bar is disabled here until the service connects and plays this playlist.
    refreshSeekBar();
  }
  
  /**
   * Saves an expandable playlist unless the manager is already saving or expanding, then cancels
   * pendingTask, unbinds and unregisters each receiver.
   */
  @Override
  protected void onStop() {
    super.onStop();
    
    // Skipped during a save or expansion, so the file is not written twice.
    if (playlistIsExpandable && !Audio86886_PlaylistManager.isSavingOrExpanding(this)) {
      savePlaylist();
    }
    
    // Finish any pending operation
    if (pendingTask != null) {
      pendingTask.cancel(true);
      pendingTask = null;
    }
    
    // Unbind the audio service
    if (serviceBound || bindRequested) {
      // Unbinds even if the connection never reported back, because the earlier bindService call
      // must be balanced.
      unbindService(playerConnection);
      serviceBound = false;
      bindRequested = false;
    }
    
    // Nulling each receiver after unregistering lets onStart register a new one next time.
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
    
    // Dropping these view references makes the title and seek bar be looked up again after the
    // next start.
    trackTitleView = null;
    
    seekBar = null;
    hideRefreshProgress();
    ActivityTracker.onStop(this);
  }
  
  /**
   * Leaving the activity through the home key needs no extra work here.
   */
  @Override
  protected void onUserLeaveHint() {
    // Nothing to do when the user leaves.
  }
}
