package com.Garvalix.Maher.Al.Mueaqly;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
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

/**
 * List activity for the Audio86879 playlist, with transport controls, shuffle and repeat
 * indicators, a per-item context menu and a track info dialog. Playback runs in AudioService,
 * reached both by binding and by intents. Loading, expanding and saving the playlist run in
 * Audio86879_PlaylistManager, whose results come back as broadcasts registered in onStart and
 * dropped in onStop.
 */
public class Audio86879 extends SherlockListActivity implements View.OnClickListener {
    // Shared by all instances; supplies the action bar theme style.
    private static ThemeHelper themeHelper = new ThemeHelper();


    /**
     * Read only when the instance fields below are initialized, so a change affects instances
     * created afterwards, not existing ones.
     */
    private static boolean enabled = true;                   // Default for the menu item switches below.

    // State variables.
    private boolean ringtoneEnabled   = enabled;             // Is "Set As Ringtone" menu item shown?
    private boolean notificationEnabled = enabled;           // Is "Set As Notification Sound" menu item shown?
    private boolean alarmEnabled = enabled;                  // Is "Set As Alarm Sound" menu item shown?
    private boolean shareEnabled = enabled;                  // Is "Share" menu item shown in the context menu?
    private boolean shareMenuEnabled = enabled;              // Is "Share" menu item shown in the options menu?
    /**
     * Restored from the saved state or recomputed on a fresh start; it decides whether onStop
     * saves the playlist and whether onRestart reloads or re-expands it.
     */
    private boolean playlistExpandable;                      // Is the Audio86879 playlist expandable?
  boolean cacheServiceBound;
  	/**
  	 * Added to a ListView position to get the playlist index, in onListItemClick and in both
  	 * context menu methods. With 0, row 3 is playlist item 3.
  	 */
  	private int offset=0;
    /**
     * When false, onCreateOptionsMenu removes the refresh item and refreshMenuItem stays null.
     */
    private boolean needRefreshAction;                       // Is the refresh action shown in the options menu?
  	Playlist playlist = null;                    // Playlist containing individual audio items.

    private Audio86879$AudioServiceReceiver audioServiceReceiver;   // Receives broadcasts from the AudioService.
    private Audio86879$SetRingtoneReceiver setRingtoneReceiver        = null;          // Receives broadcasts from the SetRingtoneService.
    private Audio86879$PlaylistManagerReceiver playlistReceiver    = null;          // Receives broadcasts from the playlist manager service.
    private CacheRefreshTask6 cacheRefreshTask = null;
    PendingTask loaderTask;

    boolean autoPlayPending;                                 // If a request has been made to automatically start playback.
    AudioService audioService = null;                       // Plays audio items.
    AudioCacheService cacheService;
    int barStyle = -1;                                       // -1 until the bar style has been determined.
    private Parcelable listState;                            // Current position in the playlist as a ListView parcelable.
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;                       // True during activity restart.
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Restored in onCreate and written back through setTrackTitle.
     */
    String statusText;                                       // Showing Now Playing text; preserved during screen rotation.
    private final Handler handler = new Handler();           // Allows runnables to be posted on the UI thread.
    // Used while getting track info.
    AudioItem trackInfoItem;
    /**
     * Set by onPrepareDialog for dialog 3, cleared there when the asset cannot be opened, and
     * cancelled in onDestroy.
     */
    TrackInfoTask infoTask;
    private Toast statusToast = null;

    // Track Info dialog resources for rotation rebinding.
    private View trackInfoView;
    boolean showingTrackInfo = false;
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * Pixel scroll offset of the description ScrollView, captured only while the dialog is
     * showing; 0 when nothing was saved.
     */
    int trackInfoScrollY;

    // Display rotation at creation time.
    private int displayRotation = -1;

    // Other player instance variables.
    boolean serviceBound = false;                            // Is AudioService connected?
    /**
     * Keeps onStart from calling bindService a second time while a bind is pending; it is reset
     * together with serviceBound in onStop.
     */
    private boolean serviceBindRequested = false;            // Has bindService() been called for the AudioService?
    SeekBar seekBar = null;
    TextView currentTimeView = null;
    private TextView totalTimeView = null;
    private TextView trackTitleView = null;

    // Widgets that indicate operations in progress.
    private MenuItem refreshMenuItem;                        // Shows an indeterminate progress indicator.
    /**
     * True means a progress request arrived before refreshMenuItem existed; onCreateOptionsMenu
     * replays it and showProgressIndicator then clears it.
     */
    private boolean progressStarted;                         // Progress should be shown once the refresh item exists.

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageView backgroundView;

    boolean finishedLoading = false;

    /**
     * Both connections hold this activity. serviceConnection is also passed to unbindService in
     * onStop, so it must stay the same object.
     */
    private ServiceConnection serviceConnection = new PlaybackServiceConnection5(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection8(this);

    ProgressUpdater5 timeBlinker = new ProgressUpdater5(new BlinkRunnable5(this));

    // Posted to the seek bar to refresh the playback progress.
    Runnable seekUpdater = new ProgressUpdater3(this);

   /**
    * Returns the localized audio item name and description from the specified item.
    *
    * @param item The AudioItem whose name and description are desired.
    *
    * @return The localized "listening to" text built from the item's name, its
    * descriptions in parentheses and, if the item asks for it, its URI.
    */
    private String buildNowPlayingText(AudioItem item) {
        // Example: title "A", descriptions null, "x" and "y", and no URI shown give "A (x, y)".
        // With showsUri the result is "A (x, y) " followed by the URI. An empty title skips the
        // descriptions and uses the URI alone. A null item leaves "" and still gets formatted.
        String nameDescription = "";
        if (item != null) {
            nameDescription = item.getTitle();  // Name.
            if (nameDescription != null  &&  nameDescription.length() > 0) {
                // Add description if there is one.
                String description1 = item.getTitle();
                String description2 = item.getAlbum();
                String description3 = item.getArtist();
                boolean edited1 = (description1 != null  &&  description1.length() > 0);
                boolean edited2 = (description2 != null  &&  description2.length() > 0);
                boolean edited3 = (description3 != null  &&  description3.length() > 0);

                // A description is joined with ", " only after an earlier non-empty one, so empty
                // entries never leave stray commas; descriptions "", "" and "z" give "A (z)".
                if (edited1 || edited2 || edited3) {
                    nameDescription += " (";
                    if (edited1) {
                        nameDescription += description1;
                        if (edited2) {
                            nameDescription += ", " + description2;
                        }
                        if (edited3) {
                            nameDescription += ", " + description3;
                        }
                    } else if (edited2) {
                        nameDescription += description2;
                        if (edited3) {
                            nameDescription += ", " + description3;
                        }
                    } else if (edited3) {
                        nameDescription += description3;
                    }
                    nameDescription += ")";
                }

                // Append the URI, if the item asks for it.
                if (item.showsUri()) {
                    if (nameDescription.length() > 0)
                        nameDescription += " ";
                    nameDescription += item.getUri();
                }
            } else {
                nameDescription = item.getUri();              // No name, so use the URI (filename).
                if (nameDescription == null  ||  nameDescription.length() <= 0)
                    nameDescription = "";                // Still nothing, so just use an empty string.
            }
        }

        // Return the localized string.
        String formatted =
            getString(R.string.listening_to, nameDescription);
        return formatted;
    }

   /**
    * @param position  The playlist index of the item that will be used as the ringtone.
    * @param ringtoneType The RingtoneManager type value specifying whether the sound will
    * be used as a ringtone, a notification sound, or an alarm sound.
    */
    private void setAsRingtone(int position, int ringtoneType) {
        // Get the current external storage read/write state, just in case.
        String status = Environment.getExternalStorageState();
        // The checks run in this order: storage mounted, playlist present, valid index, not a live
        // stream, then telephony for the ringtone type only. The first failure shows a long toast
        // and the service is not started. Notification and alarm sounds are allowed without
        // telephony.
        if (!Environment.MEDIA_MOUNTED.equals(status)) {
            // Show the "unable" message with the operation that was attempted.
            String operation = getRingtoneTypeName(ringtoneType);
            String msg = getString(R.string.unable_to_set_no_external_storage, operation);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        } else {
            // Build the ringtone/notification sound/alarm sound.
            if (playlist != null) {
                // isValidIndex keeps an out-of-range position away from getItem; that case reports the
                // same error as a null item.
                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (item == null) {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                   Toast.LENGTH_LONG).show();
                } else {
                    // Live streams are rejected before the telephony check, so a live item never
                    // reaches SetRingtoneService.
                    if (item.getType().isLiveStream()) {
                        // Live streams cannot be used as sounds.
                        String operation = getRingtoneTypeName(ringtoneType);
                        String msg = getString(R.string.unable_to_set_live_stream, operation);
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony()  &&  ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        // Ringtones cannot be set on a device without telephony.
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                    } else {
                        // The item, the playlist folder and the type travel as extras. The outcome
                        // is expected on the RINGTONE_SET or ERROR broadcasts that
                        // SetRingtoneReceiver is registered for in onStart.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
    }

   /**
    * Sends an intent to the playlist manager service that the playlist should be
    * loaded.  The service will send back a broadcast when loading is complete.
    *
    * @param maxAgeMillis  The maximum age in milliseconds of the saved playlist.
    */
    private void loadPlaylist(long maxAgeMillis) {
        // The filename must match the one used by savePlaylist and expandPlaylist, or the load
        // reads a different file. onCreate passes 86400000 ms (24 h), or 0 when track info state
        // was restored; onRestart passes 86400000. The reply is PLAYLIST_LOADED or
        // PLAYLIST_NOT_LOADED, and the latter makes PlaylistManagerReceiver call expandPlaylist.
        Intent intent = new Intent("com.Garvalix.Maher.Al.Mueaqly.Audio86879.PlaylistManager.action.LOAD", null, this, Audio86879_PlaylistManager.class);
        intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", "Audio86879_playlist.json");
        intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }


   /**
    * Sets the playlist ListView to the current playlist and restores the saved
    * list position.
    *
    * @param listView
    */
    void updateListAdapter(ListView listView) {
        // A null listView does nothing at all, including the auto-play check.
        if (listView != null) {
            ListAdapter adapter = getListAdapter();
            // The first call creates the adapter, possibly with a null playlist. Later calls swap
            // the playlist into the existing adapter, which must be a PlaylistAdapter or the cast
            // throws ClassCastException.
            if (adapter == null) {
                // Set up the array adapter with the rows in the layout.
                adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio86879);
                setListAdapter(adapter);
            } else {
                // Update the playlist in the existing adapter.
                PlaylistAdapter adapter_ = (PlaylistAdapter) adapter;
                if (adapter_ != null) {
                    adapter_.setPlaylist(playlist);
                }
            }

            // listIndex and listTop come from saveListPosition and live in this activity's own
            // preferences file, separate from the shared mode preferences. Both default to 0 on
            // first run.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // Should we start playback automatically now that everything should be ready to roll?
            if (autoPlayPending  &&  playlist != null  &&  audioService != null) {
                boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()  ||  (audioService.isPaused()  &&  ! isSame)) {
                    // Only start playback if it is stopped, or we are paused on a different playlist.
                    playTrack(0);
                }
                // Cleared whether or not playback started, so a pending request is used at most
                // once, and only after playlist and audioService both exist.
                autoPlayPending = false;
            }
        }
    }

   /**
    * Updates the shuffle mode indicator to match the specified shuffle mode.
    *
    * @param playOrder  The play order mode shown by the indicator.
    */
    private void updateShuffleIndicator(PlayOrder playOrder) {
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            // A null playOrder throws NullPointerException at the switch. The default label shares
            // the SEQUENTIAL branch, so any other value shows the "off" icon.
            switch (playOrder) {
                default:
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
            }
        }
    }

   /**
    * Sets the play order mode to the specified value and persists the result.
    *
    * @param playOrder  The play order mode that should be stored.
    * @param equivalentMenuToast  If non-empty, pop up a toast with this text.
    * If null, then no toast appears.
    */
    private void setShuffleMode(PlayOrder playOrder, String equivalentMenuToast) {
        // The local playlist is shuffled on every switch to SHUFFLE, even if it was already in
        // that mode. Switching to SEQUENTIAL changes only the order mode.
        if (playlist != null) {
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE)
                playlist.shuffle();
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(playOrder);
            // The service's playlist is reshuffled only when there is no local playlist or the two
            // do not hold the same tracks; otherwise only its order mode changes here.
            if (playOrder == PlayOrder.SHUFFLE  &&
                (playlist == null  ||  !servicePlaylist.hasSameOrder(playlist))) {
                servicePlaylist.shuffle();
            }
        }

        // Update the on-screen indicator.
        updateShuffleIndicator(playOrder);

        // Save the new mode
        SharedPreferences prefs = getSharedPreferences("com.Garvalix.Maher.Al.Mueaqly.AudioActivity",
                                                       Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored as the enum constant name, which getShuffleMode reads back with valueOf.
                // Renaming a PlayOrder constant makes an old stored value throw
                // IllegalArgumentException there. commit writes synchronously on the calling
                // thread.
                editor.putString("PLAYLIST_MODE", playOrder.name());
                editor.commit();
            }
        }

        // Menu selections pass null, so only the indicator taps in onClick show a toast.
        if (equivalentMenuToast != null  &&  equivalentMenuToast.length() > 0) {
            showToast(equivalentMenuToast);
        }
    }

   /**
    * Updates the repeat mode indicator to match the specified repeat mode.
    *
    * @param repeatMode  The repeat mode shown by the indicator.
    */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeatMode) {
                default:
                case OFF:
                    repeatIndicator.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
            }
        }
    }

   /**
    * Sets the repeat mode to the specified value in the audio service and the
    * playlist, and persists the result.
    *
    * @param repeatMode  The repeat mode that should be stored.
    * @param equivalentMenuToast  If non-empty, pop up a toast with this text.
    * If null, then no toast appears.
    */
    private void setRepeatMode(RepeatMode repeatMode, String equivalentMenuToast) {
        // The service and the local playlist are set independently, so the new mode reaches the
        // service even while it plays another playlist.
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.setRepeatMode(repeatMode);

        // Update the on-screen indicator.
        updateRepeatIndicator(repeatMode);

        // Save the new mode
        SharedPreferences prefs = getSharedPreferences("com.Garvalix.Maher.Al.Mueaqly.AudioActivity",
                                                       Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Read back by getRepeatMode with RepeatMode.valueOf; a renamed constant makes an
                // old stored value throw IllegalArgumentException.
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (equivalentMenuToast != null  &&  equivalentMenuToast.length() > 0) {
            showToast(equivalentMenuToast);
        }
    }
   /**
    * Pops up a toast with the specified text, or updates the existing toast with
    * the specified text.
    *
    * @param msg  The text that should be popped up.
    */
    private void showToast(String msg) {
        // Null or empty text shows nothing. One Toast is reused, so a quick series of taps
        // replaces the message on screen instead of queuing one toast per tap.
        if (msg != null  &&  msg.length() > 0) {
            if (statusToast == null)
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (statusToast != null) {
                statusToast.setText(msg);
                statusToast.show();
            }
        }
    }
   /**
    * Shows either the play or the pause button to match the specified
    * playing state.
    *
    * @param playing  Pass true if the audio items are playing, false otherwise.
    */
    void updatePlayPauseButtons(boolean playing) {
        // The pause button shows only while this playlist is playing; playback of another playlist
        // shows the play button. Once both buttons are found, exactly one of them is visible.
        boolean pauseMode = playing && isPlayingThisPlaylist();

        // Determine whether we should show the play or pause button.
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (pauseMode) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (pauseMode) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

   /**
    * Returns true if the cached copy of the specified URI exists.
    *
    * @param uri  The URI of the audio item.
    */
    boolean isCached(String uri) {
        // False when no cache service is bound or the URI is null or empty. Otherwise true only if
        // the file at the service's cache path exists at this moment.
        return cacheService != null  &&  uri != null  &&  uri.length() > 0  &&
               new File(cacheService.getFilePath(uri)).exists();
    }

   /**
    * Starts playing the track whose position is specified by the index parameter.
    *
    * @param index  The zero-based playlist position of the track that will be played.
    */
    void playTrack(int index) {
        // Update the non-expanded playlist.
        if (playlist != null)
            playlist.setCurrentIndex(index);

        // Grab the item that's going to be played.
        ListAdapter adapter = getListAdapter();
        // The adapter must already be set, or this throws NullPointerException. The local
        // playlist's current track was updated above even when no service is connected.
        AudioItem item = (AudioItem) adapter.getItem(index);
        if (item != null  &&  audioService != null) {
            // The playlist is handed over and applied before the play intent is sent, so
            // TRACK_INDEX refers to this playlist. The pending resume is cancelled so that the
            // chosen track starts.
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);

        	// Send intent to the service to play the track.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.TRACK_INDEX", index);
            startService(intent);

            // Force a title refresh from the audio service.
            trackTitleView = null;
            // Clearing trackTitleView above makes updateSeekBar fetch the title from the service
            // again. Without a binding, the play intent doubles as the bind intent, and
            // serviceBindRequested keeps onStart from binding a second time. updateSeekBar runs
            // here only when already bound.
            if (! serviceBound) {
                // Bind the audio service.
                serviceBindRequested = true;
                bindService(intent, serviceConnection, Service.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

   /**
    * Hands the specified playlist to the audio service, keeping the service's
    * current track and player state where the playlists match.
    *
    * @param newPlaylist  The playlist that the audio service should use.
    */
    void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing unless both the service and newPlaylist exist. When the service has no
        // playlist, newPlaylist is handed over as is, without copying the player state.
        if (audioService != null  &&  newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // Both shown callers assign playlist = newPlaylist before calling, so this
                // compares the service playlist with newPlaylist itself. If it differs and is not
                // the same list either, the method returns early and the service keeps its own
                // playlist.
                if (!servicePlaylist.matches(playlist) || servicePlaylist.isSamePlaylist(newPlaylist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is reused only if it still points at the item being
                    // played. Otherwise the current item is looked up in newPlaylist, first by
                    // item and then by URI. Example: the service is at index 4, its current item
                    // is found by URI at 7 in newPlaylist, so track 7 becomes current.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1  ||  !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        // Find the service's current item in the new playlist.
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // A lookup miss leaves index at -1, which isValidIndex rejects, so the current
                    // track of newPlaylist stays as it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied whenever the service has a playlist and the early
                // return was not taken.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

   /**
    * Sets the total time text to the specified value.
    *
    * @param format  The mm:ss total time as formatted by the TimeFormatter class.
    */
    private void setTotalTime(String format) {
        // The view is looked up once and kept; unlike trackTitleView and seekBar, it is not
        // cleared in onStop.
        if (totalTimeView == null) totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null) totalTimeView.setText(format);
    }

   /**
    * Returns the localized ringtone type name.
    *
    * @param ringtoneType RingtoneManager type constant.
    *
    * @return "Ringtone", "Notification Sound", or "Alarm Sound".
    *
    * @exception IllegalArgumentException The specified ringtoneType was invalid.
    */
    private String getRingtoneTypeName(int ringtoneType) {
        String operation;
        // Maps the three RingtoneManager constants to their localized names for the messages in
        // setAsRingtone.
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                operation = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                operation = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                operation = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return operation;
    }

   /**
    * Sets the current time text to the specified value.
    *
    * @param format  The mm:ss current time as formatted by the TimeFormatter class.
    */
    void setCurrentTime(String format) {
        if (currentTimeView == null) currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) currentTimeView.setText(format);
    }

   /**
    * Sets the track title text to the specified value and remembers it as the status text.
    *
    * @param trackTitle  The new track title text.
    */
    final void setTrackTitle(String trackTitle) {
        // statusText is stored even when the view does not exist yet, so the text still reaches
        // onSaveInstanceState.
        statusText = trackTitle;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

   /**
    * Asks the playlist manager service to build the expanded Audio86879 playlist
    * from the R.array items.
    */
    final void expandPlaylist() {
        // Start the service that expands the list of resources.
        Intent intent = new Intent("com.Garvalix.Maher.Al.Mueaqly.Audio86879.PlaylistManager.action.EXPAND", null,
                                   getApplicationContext(), Audio86879_PlaylistManager.class);
        // The empty playlist carries the same key and owner name as the one onCreate builds from
        // resources, together with the current shuffle and repeat modes. It reaches the manager
        // through a static before the service starts, since the intent carries only resource ids,
        // a filename and a flag.
        Playlist emptyPlaylist =
            new PlaylistExpander(this).setUri("Audio86879/playlist_515306_530702_86879").
                                      setBuildMode(PlaylistBuildMode.AUTOMATIC).
                                      setPlayOrder(getShuffleMode()).
                                      setRepeatMode(getRepeatMode()).
                                      setOwner(getClass().getName()).
                                      build();
        if (emptyPlaylist != null) {
            Audio86879_PlaylistManager.setCurrentPlaylist(emptyPlaylist);
            intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILES_RES_ID", R.array.Audio86879_track_files);
            intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio86879_track_titles);
            intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio86879_track_descriptions);
            intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio86879_track_types);
            intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", "Audio86879_playlist.json");
            // With SAVE_AFTER_EXPANDING set, the PLAYLIST_EXPANDED handler does not call
            // savePlaylist itself, unlike the PLAYLIST_LOADED handler.
            intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            // The progress indicator stays until PlaylistManagerReceiver gets PLAYLIST_EXPANDED,
            // or an ERROR with status ERROR_EXPANDING.
            startService(intent);

            // Show the progress indicator in the action bar.
            showProgressIndicator();
        } else {
            // If the builder returns null, the list shows whatever playlist is current, possibly
            // none, and no progress indicator is started.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

   /**
    * Returns the persisted repeat mode; if none can be read, falls back to the
    * playlist's, then the audio service's, then RepeatMode.OFF.
    *
    * @return The RepeatMode that should be used.
    */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;

        SharedPreferences prefs = getSharedPreferences("com.Garvalix.Maher.Al.Mueaqly.AudioActivity",
                                                       Context.MODE_PRIVATE);
        // valueOf never returns null; it throws IllegalArgumentException for an unknown stored
        // name. Because the default is "OFF", the fallback chain below runs only when prefs is
        // null.
        if (prefs != null)
            repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));

        if (repeatMode == null) {
            // Fallback order: local playlist, then the service, then OFF.
            if (playlist != null)
                repeatMode = playlist.getRepeatMode();
            else if (audioService != null)
                repeatMode = audioService.getRepeatMode();
            else
                repeatMode = RepeatMode.OFF;
        }

        return repeatMode;
    }

   /**
    * Returns the persisted play order mode; if none can be read, falls back to the
    * playlist's, then the audio service's, then PlayOrder.SEQUENTIAL.
    *
    * @return The PlayOrder that should be used.
    */
    final PlayOrder getShuffleMode() {
        PlayOrder playOrder = null;

        SharedPreferences prefs = getSharedPreferences("com.Garvalix.Maher.Al.Mueaqly.AudioActivity",
                                                       Context.MODE_PRIVATE);
        // The same rule as in getRepeatMode: an unknown stored name throws, a missing one yields
        // SEQUENTIAL, and the fallback chain runs only when prefs is null.
        if (prefs != null)
            playOrder = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));

        if (playOrder == null) {
            if (playlist != null)
                playOrder = playlist.getPlayOrder();
            else if (audioService != null)
                playOrder = audioService.getPlayOrder();
            else
                playOrder = PlayOrder.SEQUENTIAL;
        }

        return playOrder;
    }

   /**
    * Saves the current position in the list and the current playlist state.
    */
    void saveListPosition() {
        // Save the current list position and the current track index.
        int index = getListView().getFirstVisiblePosition();

        // top is the pixel offset of the first visible row, negative when the row is partly
        // scrolled off, and 0 when the list is empty. Example: row 12 scrolled up by 30 px saves
        // listIndex 12 and listTop -30.
        View row = getListView().getChildAt(0);
        int top = (row == null ? 0 : row.getTop());
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                // playerState and currentTrack go into the same private preferences as the list
                // position, and only when a playlist exists.
                if (playlist != null) {
                    // Update the player dynamic state as well.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
   /**
    * Returns true if the audio service is connected and is using this playlist.
    *
    * @return true if the audio service is connected and its playlist is the same
    * as this playlist; false otherwise.
    */
    final boolean isPlayingThisPlaylist() {
        // False while the service is not bound; isSamePlaylist decides whether the service's playlist
        // counts as this one.
        return (audioService != null  &&  playlist != null  &&  playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    void startTimeBlink() {
        // Starts only after currentTimeView has been found, which happens in setCurrentTime; until
        // then nothing is started.
        if (timeBlinker != null  &&  currentTimeView != null) {
            timeBlinker.start();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    void stopTimeBlink() {
        // stop is called whether or not the updater was started.
        if (timeBlinker != null) {
            timeBlinker.stop();
        }
    }

    void resetSeekBar() {
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        // The time text is reset to "0:00" even when the seek bar is not in the layout.
        setCurrentTime("0:00");
    }

    void updateIndicators() {
        // Both read the persisted modes, so the indicators show the stored preferences, which can
        // differ from what the service is using.
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

   /**
    * Returns true if this device has telephony capabilities; false otherwise.
    *
    * @return true if this device has telephony capabilities; false otherwise.
    */
    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as telephony present. Only a reported PHONE_TYPE_NONE
        // returns false, which hides and blocks the ringtone option.
        return (manager == null  ||  manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

   /**
    * Creates an intent for sharing the currently playing item.
    *
    * @return an intent for sharing the currently playing item.
    */
    private Intent createShareIntent() {
        String nameDescription = "";
        // The service's text wins whenever the service is prepared, even if it plays another
        // playlist, and the no_track placeholder counts as no text. Without a prepared service the
        // local current item is used. If neither gives any text, the app name is shared.
        if (audioService != null  &&  audioService.isPrepared()) {
            String live = audioService.getNowPlayingText();
            if (live != null  &&  live.length() > 0  &&  ! live.equals(getString(R.string.no_track)))
                nameDescription = getString(R.string.listening_to, live);

            // Append the URI if the item asks for it.
            AudioItem item = audioService.getCurrentItem();
            // The URI is appended even when the text is empty, which gives a message made of the
            // URI alone.
            if (item != null  &&  item.showsUri()) {
                if (nameDescription.length() > 0)
                    nameDescription += " ";
                nameDescription += item.getUri();
            }
        } else if (playlist != null  &&  playlist.getCurrentIndex() != -1) {
            nameDescription = buildNowPlayingText(playlist.getCurrentItem());
        }

        // If there is no item, just say that we are listening to the app name.
        if (nameDescription.length() == 0)
            nameDescription = getString(R.string.listening_to, ActionBarHelper.getTitle(this, barStyle));

        // A plain text ACTION_SEND. onCreateOptionsMenu builds this once per menu creation, so the
        // provider's text reflects the moment the menu was built.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nameDescription);

        return shareIntent;
    }

   /**
    * Shows the indeterminate progress indicator on the refresh item, or remembers
    * to show it once the item exists.
    */
    private void showProgressIndicator() {
        // Applying the action view clears the pending flag. Without the menu item, the request is
        // kept until onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressStarted = false;
        } else {
            progressStarted = true;
        }
    }

    final void hideProgressIndicator() {
        if (refreshMenuItem != null) {
            // Clearing progressStarted as well keeps a later menu creation from showing progress
            // that was already hidden.
            refreshMenuItem.setActionView(null);
        }
        progressStarted = false;
    }

   /**
    * Updates the seek bar, times and title from the audio service.
    */
    final void updateSeekBar() {
        // Looked up on every call because onStop drops the reference.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The bar is disabled unless the service is playing this playlist, so it cannot be
            // dragged during another playlist's track.
            if (audioService != null  &&  isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    // Max and progress use the service's position units. A position or duration of
                    // -1 shows "0:00".
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // The updater is posted 1000 ms later, and only while the service is
                        // playing.
                        seekBar.postDelayed(seekUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is set on every call and replaces the previous one.
                seekBar.setOnSeekBarChangeListener(new ProgressSeekListener4(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

   /**
    * Asks the playlist manager service to save the current playlist.
    */
    final void savePlaylist() {
        // The playlist reaches the manager through a static before the SAVE intent, since the
        // intent carries only the filename. The file is the same one loadPlaylist reads.
        Intent intent = new Intent("com.Garvalix.Maher.Al.Mueaqly.Audio86879.PlaylistManager.action.SAVE", null, this,
                                   Audio86879_PlaylistManager.class);
        intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", "Audio86879_playlist.json");
        Audio86879_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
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

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            Intent intent;
            if (id == R.id.play) {
              	if (audioService != null)
                {
                  // The playlist is handed over and applied before the play intent, so TRACK_INDEX
                  // refers to it; the index is 0 when there is no playlist. Without a bound
                  // service the tap does nothing.
                  audioService.setPlaylist(playlist);
                  audioService.refresh();

              	    // Send a message to the service to start playing the current item in the playlist.
              	    intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.PLAYER_TYPE", 0);
                    startService(intent);
              	}
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    // Send a message to the audio service to pause the audio.
                    intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    // Send a message to the service to stop playing.
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service plays another playlist, only this list's cursor moves and the
                // rows are redrawn; nothing is sent to the service.
                if (isPlayingThisPlaylist()) {
                    // Send a message to the audio service to skip back to the previous audio item.
                    intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    // Move the non-playing playlist back.
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                // The same split as for prev: the service is told only when it is playing this
                // playlist.
                if (isPlayingThisPlaylist()) {
                    // Send a message to the audio service to advance to the next audio item.
                    intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    // Advance the non-playing playlist.
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                PlayOrder playOrder = getShuffleMode();
                // The toggle flips the stored mode, not the playlist's own mode.
                if (playOrder == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast at each step.
                switch (repeatMode) {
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
    * Handles the context menu items; the group id selects the operation and the
    * item id is the list position of the item.
    */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        // Item ids are ListView positions set in onCreateContextMenu, and offset is added here to
        // get the playlist index. The group picks the operation: 1 ringtone, 2 notification, 3
        // alarm, 4 share, 6 track info. An id of -1 goes straight to super.
        int menuItemIndex = item.getItemId();
        if (menuItemIndex != -1) {
            menuItemIndex += offset;
	         switch (item.getGroupId()) {
                case 1:
                    // Ringtone.
                    if (ringtoneEnabled) {
                        setAsRingtone(menuItemIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    // Notification Sound.
                    if (notificationEnabled) {
                        setAsRingtone(menuItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    // Alarm Sound.
                    if (alarmEnabled) {
                        setAsRingtone(menuItemIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    // Share.
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem clickedItem = playlist.getItem(menuItemIndex);
                            if (clickedItem != null) {
                                String desc = buildNowPlayingText(clickedItem);
                                if (desc.length() == 0)
                                    desc = getString(R.string.listening_to, ActionBarHelper.getTitle(this, barStyle));

                                // Build the intent to share the item.
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, desc);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                        }

                        // Send the intent, if we were able to create one.
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    // Track Info.
                    AudioItem playlistItem = playlist != null ? playlist.getItem(menuItemIndex) : null;
                    if (playlistItem != null) {
                        playlistItem.getType().isLiveStream();
                        // trackInfoItem must be set before showDialog(3), since onPrepareDialog
                        // starts the info task for that id from this field.
                        trackInfoItem = playlistItem;
                        showDialog(3);
                    }
                    break;
                case 11:
                    // Download and play.
                    playlistItem = playlist != null ? playlist.getItem(menuItemIndex) : null;

                    // Download the item.
                    if (playlistItem != null  &&  playlistItem.isDownloadable()  &&
                        ! playlistItem.getType().isLiveStream()) {
                        // Live and non-downloadable items are ignored without a message. A bound
                        // cache service is called directly; otherwise the request goes out as a
                        // DOWNLOAD intent, with AUTOPLAY true for this entry and false for a plain
                        // download.
                        if (cacheService != null) {
                            cacheService.download(playlistItem.getUri(), false, true);
                        } else {
                            // Send a message to the cache service.
                            Intent intent = new Intent("com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.DOWNLOAD", null,
                                                       getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI", playlistItem.getUri());
                            intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                    break;
                case 12:
                    // Download.
                    playlistItem = playlist != null ? playlist.getItem(menuItemIndex) : null;

                    // Download the item.
                    if (playlistItem != null  &&  playlistItem.isDownloadable()  &&
                        ! playlistItem.getType().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(playlistItem.getUri(), false, false);
                        } else {
                            // Send a message to the cache service.
                            Intent intent = new Intent("com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.DOWNLOAD", null,
                                                       getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI", playlistItem.getUri());
                            intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                    break;
                case 13:
                    // Cancel Download.
                    if (playlist != null  &&  cacheService != null) {
                        // Cancelling needs a bound cache service; there is no intent path as there
                        // is for download and delete.
                        playlistItem = playlist.getItem(menuItemIndex);
                        if (playlistItem != null) {
                            cacheService.cancelDownload(playlistItem.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(menuItemIndex);
                    break;
                case 15:
                    playTrack(menuItemIndex);
                    break;
                case 16:
                    if (audioService != null  &&  playlist != null) {
                        // Pause and stop act only when the chosen row is the current track of the
                        // playlist the service is playing; any other row does nothing.
                        boolean sameTrack = playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(menuItemIndex);
                        if (sameTrack) {
                            audioService.refresh();
                            // refresh runs and the pending resume is cleared before the
                            // intent goes out, as in playTrack.
                            audioService.setAutoPlay(false);

                            // Send the pause action to the service.
                    	      Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                      	    startService(intent);
                      	}
                     	}
                    break;
                case 17:
                    // Stop Playback
                    if (audioService != null  &&  playlist != null) {
                        boolean sameTrack = playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(menuItemIndex);
                        if (sameTrack) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);

                            // Send the stop action to the service.
                    	      Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                      	    startService(intent);
                      	}
                     	}
                    break;
                case 18:
                    // Reset Playback Position
                    if (audioService != null  &&  playlist != null) {
                        boolean progressReset;
                        boolean sameTrack = playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(menuItemIndex);
                        if (sameTrack) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            // For the current track, playback also seeks to 0. For any other row
                            // only the stored progress is reset, and only when a cache service is
                            // bound.
                            audioService.seekTo(0);

                     	      if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(menuItemIndex), 0);
                            }
                            progressReset = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(menuItemIndex), 0);
                            progressReset = true;
                     	  } else {
                            progressReset = false;
                        }

                        // (The adapter won't refresh the progress bar itself, we have to nudge it to do so.)
                        if (progressReset) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                   	}
                    break;
                case 19:
                    // Delete Download.
                    playlistItem = playlist != null ? playlist.getItem(menuItemIndex) : null;

                    if (playlistItem != null) {
                        if (cacheService != null) {
                            // Deletion goes directly to a bound cache service, or otherwise
                            // through a DELETE intent carrying the URI.
                            cacheService.deleteAudio(playlistItem.getUri());
                        } else {
                            // Send a message to the cache service.
                            Intent intent = new Intent("com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.DELETE", null,
                                                       getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI", playlistItem.getUri());
                            startService(intent);
                        }
                    }
                    break;
                default:
                    // Unknown groups return super's result at once instead of reporting the item
                    // as handled.
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
	        handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
                // With NO_ID the inflated controls keep the ids from their own layout, which the
                // findViewById calls below rely on. A null inflate result hides the stub.
                stub.setLayoutResource(R.layout.music_controls);
                stub.setInflatedId(ViewStub.NO_ID);
                View inflated = stub.inflate();
                if (inflated == null) {
                    stub.setVisibility(View.GONE);
                } else {
                    TextView trackTitleView = (TextView) inflated.findViewById(R.id.track_title);
                    if (trackTitleView != null) {
                        try {
                            // A color the parser rejects leaves the layout's text color in place.
                            int color = ColorParser.parse("#bebebe");
                            trackTitleView.setTextColor(color);
                        } catch (IllegalArgumentException e) {
                            // Ignore errors.
                        }
                    }
                }
        }

        // Hook up the play and pause buttons.
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        // playButton and pauseButton are kept in fields for updatePlayPauseButtons; prev and next
        // only get their listener.
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null)
            prevButton.setOnClickListener(this);
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null)
            nextButton.setOnClickListener(this);

        View showShuffle = findViewById(R.id.indicator_shuffle_box);
        if (showShuffle != null) {
            showShuffle.setOnClickListener(this);
        }
        View showRepeat = findViewById(R.id.indicator_repeat_box);
        if (showRepeat != null) {
            showRepeat.setOnClickListener(this);
        }

        // The bar style is determined once per instance, with -1 marking it as unknown.
        if (barStyle == -1)
            barStyle = ActionBarHelper.getThemeId(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setup(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, barStyle);
        }

        // Set up the list view's context menu.
        final ListView listView = getListView();
        // Needed for onCreateContextMenu, and it makes menuInfo an AdapterContextMenuInfo there.
        registerForContextMenu(listView);

        // Add a background color to the background frosting.
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            // ARGB 0x7f333333 is alpha 0x7f (127 of 255, about half) over dark gray 0x33 in each
            // color channel.
            frostingView.setBackgroundColor(0x7f333333);
        }

        // Restore the track info state.
        boolean trackInfoChanged = false;
        if (savedInstanceState != null) {
            // Track information we were displaying.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A track info dialog or lookup in progress makes the load below pass 0 instead of
            // 86400000 as the maximum age.
            trackInfoChanged = trackInfoItem != null || showingTrackInfo;
            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);

            // Set the progress indicator metadata.
            progressStarted = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Load or expand the playlist.
        autoPlayPending = false;
        // While the manager is still loading or expanding for an earlier instance, no new request
        // is sent; the result is expected as a broadcast once onStart registers the receiver.
        if (! Audio86879_PlaylistManager.isLoadingOrExpanding(this)) {
            // Determine whether the Audio86879 playlist is expandable.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio86879_track_types,
                                                     R.array.Audio86879_track_files);
            // Expandable playlists go through the manager and can end in expandPlaylist through
            // PLAYLIST_NOT_LOADED. Other playlists are built here from the resource arrays and
            // shown at once.
            if (playlistExpandable) {
                // Set up the refresh action progress indicator.
                needRefreshAction = true;

                // Load the playlist; we'll expand it if we need to.
                loadPlaylist(
                    ! showingTrackInfo && !trackInfoChanged ?
                        86400000L : 0L);
            } else {
                // Build the playlist directly from the resources.
                playlist = 
                    new PlaylistExpander(this).setUri("Audio86879/playlist_515306_530702_86879").
                                              setResources(this, R.array.Audio86879_track_files,
                                                                 R.array.Audio86879_track_titles,
                                                                 R.array.Audio86879_track_descriptions,
                                                                 R.array.Audio86879_track_types).
                                              setBuildMode(PlaylistBuildMode.AUTOMATIC).
                                              setPlayOrder(getShuffleMode()).
                                              setRepeatMode(getRepeatMode()).
                                              setOwner(getClass().getName()).
                                              build();
                updateListAdapter(listView);
            } 
        } else {
            // After a restart the restored flags are kept. On a fresh start they are recomputed,
            // since nothing was saved.
            if (savedInstanceState == null) {
                // If this was a fresh start, determine whether the Audio86879 playlist is expandable.
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio86879_track_types,
                                                         R.array.Audio86879_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio86879_PlaylistManager.isExpanding(this))
                showProgressIndicator();
        }

        // Allow adjusting the playback volume with the hardware volume rocker for this activity.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The cast requires R.id.contentLayout to be a LinearLayout in the audio_list layout.
        ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        ScreenHelper.init(this);

        // Store the rotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // displayRotation stays -1 when no display is returned.
        if (display != null)
            displayRotation = display.getRotation();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast holds because only the list view is registered for context menus, in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int absolutePosition = info.position + offset;
        // For an invalid position no header or items are added, leaving only what super added.
        if (playlist != null  &&  playlist.isValidIndex(absolutePosition)) {
            AudioItem item = playlist.getItem(absolutePosition);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Include the track info item.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Show the Set As ringtone menu item, as long as there is telephony.
            if (ringtoneEnabled  &&  hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            // Show the Set As notification sound menu item.
            if (notificationEnabled) {
                    menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }


            // Show the Set As alarm sound menu item.
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            // Show the share menu item.
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Managed dialogs are created once per id and then reused, so content that changes between
        // showings is filled in onPrepareDialog. Ids: 0 about, 2 track info, 3 progress while the
        // info is fetched.
        switch(id) {
            case 0:
                dialog = AboutDialogFactory.create(this);
                break;
            case 2:
                // Kept in a field so onPrepareDialog and onSaveInstanceState can reach the
                // dialog's views.
                trackInfoView = LayoutInflater.from(this).inflate(
                    R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new ClickDismissListener2(this))
                    .setOnCancelListener(new CancelFlagListener2(this))
                    .create();
                break;
            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new CancelTaskListener3(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate Audio86879 layout items, then the default layout items.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // Set up the share menu item.
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                // getActionProvider must return a ShareActionProvider for this item or the cast
                // throws ClassCastException. The share intent is built now and is not refreshed
                // until the menu is created again.
                ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
                if (shareProvider != null) {
                    // Keep the share history in the share_history.xml file.
                    shareProvider.setShareHistoryFileName("share_history.xml");

                    // Set up the share intent.
                    Intent shareIntent = createShareIntent();
                    shareProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Inflate the common layout items.
        inflater.inflate(R.menu.default_options_menu, menu);

        // Hide the refresh button if it will never be shown, and
        // start the progress on it if one is needed.
        if (needRefreshAction) {
            // The refresh item is looked up after both menus are inflated. A progress request made
            // before the menu existed is applied now.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressStarted) {
                showProgressIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        AudioService temp = audioService;

        // Stop a running track info task.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        // Release the references.
        trackInfoItem = null;
        audioService = null;

        // De-reference the background view.
        if (backgroundView != null) {
            // Clearing both drawables lets the images be released along with the activity.
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	int absolutePosition = position + offset;
        // Negative playlist positions start nothing, but super still runs.
        if (absolutePosition >= 0) {
          playTrack(absolutePosition);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        Intent intent;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    // Send a message to the service to stop playing.
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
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
                startActivity(createShareIntent());
                handled = true;
      					break;
            case R.id.shuffle_mode_on:
                // handled stays false for the shuffle items, so once the mode is set the item also
                // goes to ActionBarHelper.handleOptionsItem and super.
                setShuffleMode(PlayOrder.SHUFFLE, null /* no auxiliary text */);
                handled = false;
        				break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlayOrder.SEQUENTIAL, null /* no auxiliary text */);
                handled = false;
        				break;
            case R.id.repeat_mode_off:
                // Repeat items are handled only when there is a playlist. Without one, the mode is
                // not changed and the item falls through to the common handlers.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null /* no auxiliary text */);
                    handled = true;
                }
        				break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null  /* no auxiliary text */);
                    handled = true;
                }
        				break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null /* no auxiliary text */);
                    handled = true;
                }
        				break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService temp = audioService;
                }
                // Always shows the no_current_track toast and reports the item as handled.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        // If the switch did not handle the item, try the common menu items, then super.
        if (! handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item) ||
                super.onOptionsItemSelected(item);
        }
        return handled;
    }
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // The list position is saved on every pause so that updateListAdapter can restore it on
        // the next load.
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Runs each time dialog 2 is shown. The fields are filled only while showingTrackInfo
            // is set and the view exists.
            if (showingTrackInfo  &&  trackInfoView != null) {
                // Set the correct title.
                TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    if (trackTitle != null  &&  trackTitle.length() > 0)
                        titleTextView.setText(trackTitle);
                    else
                        titleTextView.setText(getString(R.string.track_has_no_title));
                }

                // Deal with the artist field.
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each optional field hides its heading, line and text together when the value is
                // empty, so no bare heading remains.
                if (trackArtist != null  &&  trackArtist.length() > 0) {
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if (artistTextView != null) {
                        artistTextView.setText(trackArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (artistLine != null) artistLine.setVisibility(View.GONE);
                    if (artistTextView != null) artistTextView.setVisibility(View.GONE);
                }

                // Deal with the album field.
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackAlbum != null  &&  trackAlbum.length() > 0) {
                    if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                    if (albumTextView != null) {
                        albumTextView.setText(trackAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                    if (albumLine != null) albumLine.setVisibility(View.GONE);
                    if (albumTextView != null) albumTextView.setVisibility(View.GONE);
                }

                // Deal with the year field.
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackYear != null  &&  trackYear.length() > 0) {
                    if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                    if (yearTextView != null) {
                        yearTextView.setText(trackYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                    if (yearLine != null) yearLine.setVisibility(View.GONE);
                    if (yearTextView != null) yearTextView.setVisibility(View.GONE);
                }

                // Deal with the shoutcast field.
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackShoutcast != null  &&  trackShoutcast.length() > 0) {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastTextView != null) shoutcastTextView.setVisibility(View.GONE);
                }

                // Deal with the description field.
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackDescription != null  &&  trackDescription.length() > 0) {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);

                        // Scroll to the saved location after this method returns.
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                            scrollView.post(new ScrollRunnable3(this, scrollView));
                    }
                } else {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                    if (descriptionTextView != null) descriptionTextView.setVisibility(View.GONE);
                }
            }
        } else if (id == 3) {
            AudioItem item = trackInfoItem;
            if (item != null) {
                // The info source depends on the item: live streams are read from the URI, assets
                // through an AssetFileDescriptor, and anything else as a file path.
                if (item.getType().isLiveStream()) {
                    // Read the info of a live stream from its URI.
                    MetadataCallback2 callback = new MetadataCallback2(this, item);
                    LiveStreamTask task = new LiveStreamTask(callback);
                    infoTask = task;
                    task.execute(item.getUri());
                } else {
                    TrackInfoCallback4 callback = new TrackInfoCallback4(this, item);
                    if (item.isAsset()) {
                        MetadataLoaderTask task = new MetadataLoaderTask(callback);
                        infoTask = task;
                        try {
                            String assetName = item.getUri();
                            String assetFolder = playlist != null ? playlist.getFolder() : null;
                            // Example: folder "audio" and URI "a.mp3" open "audio/a.mp3". A null
                            // or empty folder uses the URI alone.
                            if (assetFolder != null  &&  ! "".equals(assetFolder))
                                assetName = assetFolder + "/" + assetName;
                            // openFd works only for assets stored uncompressed in the APK; a
                            // compressed asset throws an IOException and ends in the catch below.
                            AssetFileDescriptor afd = getAssets().openFd(assetName);
                            task.execute(new AssetFileDescriptor[] { afd });
                        } catch (IOException e) {
                            e.printStackTrace();
                            // The task and the item are cleared before ShowInfoRunnable is posted,
                            // so a later save does not record a lookup in progress.
                            infoTask = null;
                            trackInfoItem = null;
                            if (handler != null)
                                handler.post(new ShowInfoRunnable(this, item));
                        }
                    } else {
                        FileTrackInfoTask task = new FileTrackInfoTask(callback);
                        infoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // Without an item, the error runnable is posted instead of run inline, so it runs
                // after the dialog has been prepared.
                if (handler != null)
                    handler.post(new TrackInfoErrorRunnable5(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        SubMenu shuffleMenu = shuffleMenuItem != null ? shuffleMenuItem.getSubMenu() : null;
        if (shuffleMenu != null) {
            // Check the current shuffle mode.
            PlayOrder playOrder = getShuffleMode();
            // Any order other than SEQUENTIAL checks the "on" item.
            MenuItem item = shuffleMenu.findItem(playOrder == PlayOrder.SEQUENTIAL ?
                R.id.shuffle_mode_off : R.id.shuffle_mode_on);
            if (item != null)
                item.setChecked(true);
        }
        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        SubMenu repeatMenu = repeatMenuItem != null ? repeatMenuItem.getSubMenu() : null;
        if (repeatMenu != null) {
            // Check the current repeat mode.
            int menuItemIndex = R.id.repeat_mode_off;
            RepeatMode repeatMode = getRepeatMode();
            // OFF stays selected when the mode matches no case.
            switch (repeatMode) {
                case OFF: menuItemIndex = R.id.repeat_mode_off; break;
                case ONE_TRACK: menuItemIndex = R.id.repeat_mode_single; break;
                case ALL_TRACKS: menuItemIndex = R.id.repeat_mode_all; break;
                default: break;
            }
            MenuItem item = repeatMenu.findItem(menuItemIndex);
            if (item != null)
                item.setChecked(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    protected void onRestart() {
        super.onRestart();

        // Expand or reload the playlist depending on its stored status.
        if (playlistExpandable) {
            // Only expandable playlists are refreshed. EXPANDED re-expands, SAVED reloads with a
            // 24 h maximum age, and any other status does nothing.
            ActivityTracker.onRestart();
            PlaylistStatus status = Audio86879_PlaylistManager.getStoredStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, so the list state is applied after the list has been set up.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
          	getListView().onRestoreInstanceState(listState);
            // Cleared after use so that a later resume does not jump back.
            listState = null;
        }
		ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Also kept in listState, so onResume of this same instance applies it again.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // If we were getting track info, save the track item.
        if (trackInfoItem != null)
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo  &&  trackInfoView != null) {
            // The scroll offset is captured only while the dialog shows. Otherwise no
            // TrackInfoScrollY is saved, and onCreate reads 0.
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        // These keys must match the ones onCreate reads.
        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressStarted);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), barStyle);

        // Binding to the service will trigger an update of the player screen's state.
        playerType = PodcastPreferences.getPlayerType(this);
        // Binding happens at most once until onStop unbinds, and a bind already requested by
        // playTrack is not repeated.
        if (! serviceBound  &&  ! serviceBindRequested) {
            serviceBindRequested = true;
            Intent intent = new Intent("com.Garvalix.Maher.Al.Mueaqly.audio.action.START", null, this,
            	  AudioService.class);
            intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.PLAYER_TYPE", 0);
            bindService(intent, serviceConnection, Service.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when its field is null. onStop unregisters
        // and nulls all three, so the next onStart registers them again.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.Garvalix.Maher.Al.Mueaqly.broadcast.STATE_CHANGED");
            filter.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.POSITION_CHANGED");
            filter.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.TRACK_CHANGED");
            filter.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio86879$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, filter);
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio86879$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
                registerReceiver(setRingtoneReceiver, filter);
        }
            if (playlistReceiver == null) {
                IntentFilter filter = new IntentFilter("com.Garvalix.Maher.Al.Mueaqly.Audio86879.PlaylistManager.broadcast.PLAYLIST_LOADED");
                filter.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86879.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                filter.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86879.PlaylistManager.broadcast.PLAYLIST_SAVED");
                filter.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86879.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                filter.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86879.PlaylistManager.broadcast.ERROR");
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                playlistReceiver = new Audio86879$PlaylistManagerReceiver(this);
                if (playlistReceiver != null)
                    registerReceiver(playlistReceiver, filter);
            }

        // Do a UI refresh on the seekbar progress tracker.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Save the playlist unless the playlist manager is already saving or expanding it.
        if (playlistExpandable) {
            // Skipped while the manager is already saving or expanding.
            if (! Audio86879_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        // Kill the background cache refreshing task.
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }

        // Disconnect the audio service.
        if (serviceBound || serviceBindRequested) {
            // A connected or still pending binding is unbound, so no late callback reaches the
            // stopped screen.
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }

        // Shut off the audio service receiver.
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        // Shut off the ringtone and playlist receivers.
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Drop the view references; they are looked up again when needed.
        trackTitleView = null;
        seekBar = null;

        // Clears both the indicator and any pending request, so a restarted activity does not show
        // stale progress.
        hideProgressIndicator();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService temp = audioService;
    }
}
