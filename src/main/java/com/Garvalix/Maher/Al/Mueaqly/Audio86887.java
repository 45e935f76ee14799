/*
 * A list screen for one fixed playlist of audio tracks that drives a bound AudioService and, when
 * connected, an AudioCacheService. When the playlist is expandable it is loaded or expanded
 * through the Audio86887_PlaylistManager service, whose broadcasts return through
 * Audio86887$PlaylistManagerReceiver; otherwise it is built directly from resource arrays. Player
 * broadcasts return through Audio86887$AudioServiceReceiver, and both receivers read and write
 * this activity's package-private fields such as playlist, seekBar and timeBlinker. onStart binds
 * the service and registers the receivers, and onStop saves an expandable playlist, unbinds and
 * unregisters. Shuffle and repeat modes live in shared preferences, so they survive restarts.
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

public class Audio86887 extends SherlockListActivity implements View.OnClickListener {
    PendingTask pendingTask;
    private static boolean sFirstRun = true;
    /**
     * Looked up lazily by setCurrentTime. The service receiver also makes it visible again when it
     * stops the blinker.
     */
    TextView currentTimeView;
    /**
     * Re-fetched on each updateSeekBar and cleared in onStop. The service receiver looks it up
     * itself when it is null on a Stopped broadcast.
     */
    SeekBar seekBar;
    private TextView totalTimeView;
    private ImageView backgroundImage;
    private View trackInfoView;
    /**
     * The metadata task started for dialog 3, held so that onDestroy can cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * The track whose info is being fetched. It is set from context menu group 6 and saved across
     * recreation under GettingTrackInfo.
     */
    AudioItem pendingTrackItem;
    private ImageButton playButton, pauseButton;
    private TextView trackTitleView;
    /**
     * -1 means the theme has not been read yet; onCreate fills it from ActionBarHelper.
     */
    int themeId = -1;
    /**
     * Restored from saved state. Together with pendingTrackItem, it makes onCreate request the
     * playlist load with a zero max age.
     */
    boolean showingTrackInfo;
    /**
     * Metadata shown by the track info dialog (id 2). These are saved and restored with instance
     * state, and a null or empty value hides the matching row.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear,
            trackInfoShoutcast, trackInfoDescription;
    /**
     * Scroll offset of the info dialog, captured in onSaveInstanceState while the dialog is
     * showing.
     */
    int trackInfoScrollY;
    private Audio86887$AudioServiceReceiver audioServiceReceiver;
    private Audio86887$SetRingtoneReceiver setRingtoneReceiver;
    private Audio86887$PlaylistManagerReceiver playlistReceiver;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * A single toast that is reused, so quick mode changes replace its text instead of queueing
     * one toast per tap.
     */
    private Toast statusToast = null;
    boolean serviceRunning;
    /**
     * Null until the service connection delivers the service, and cleared in onDestroy. Callers
     * check it before use, or rely on isPlayingPlaylist, which is false without it.
     */
    AudioService audioService;
    /**
     * Null while the cache service is not connected. Download and delete then fall back to sending
     * intents to AudioCacheService.
     */
    AudioCacheService audioCacheService;
    /**
     * serviceBound marks a live binding and bindRequested marks a bindService call in flight.
     * onStart binds only when both are false, and onStop unbinds when either is true.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * These flags gate the ringtone, notification, alarm and share context entries and the share
     * action. All start true and nothing in this class assigns them again.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * The playlist shown in the list. The playlist receiver replaces it when a load or expansion
     * finishes.
     */
    Playlist playlist;
    /**
     * True when the resource arrays call for a manager-driven load or expansion. It decides
     * whether onStop saves and whether onRestart reloads.
     */
    private boolean playlistExpandable;
    /**
     * Posts track-info fallbacks to the main thread from onPrepareDialog.
     */
    private final Handler handler = new Handler();
    /**
     * The action bar's refresh item. It is null until the options menu is built, and stays null
     * when the refresh action is removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a request to show progress that came before refreshMenuItem existed.
     * onCreateOptionsMenu replays it, and it is also saved across recreation.
     */
    private boolean showRefreshProgress;
    /**
     * Whether the options menu keeps the refresh item. It is set only when the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    private int displayRotation = -1;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, then cleared.
     */
    private Parcelable listState;
    /**
     * Added to list positions to get playlist indexes. Nothing here assigns it, so it stays 0 and
     * a position equals an index.
     */
    private int listOffset;
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheStateTask2 loadTask;
    /**
     * One-shot request: the next refreshList starts track 0 if the service is stopped, or active
     * on another playlist. onCreate clears it.
     */
    boolean needsPlaylistSync;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean configurationChanging;
    /**
     * The text last passed to setTrackTitle. The service receiver compares it with no_track, and
     * it is saved under StatusText.
     */
    String statusText;
    private static ThemeHelper sThemeHelper = new ThemeHelper();
    /**
     * The connection objects receive this activity so that they can hand it the bound services.
     * onStart and playTrack bind with audioServiceConnection.
     */
    private ServiceConnection audioServiceConnection = new AudioServiceConnection3(
            this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection12(
            this);
    /**
     * Blinks the elapsed time while paused. The service receiver and the playlist receiver start
     * and stop it.
     */
    ProgressUpdater5 timeBlinker = new ProgressUpdater5(
            new VisibilityBlinkRunnable(this));
    /**
     * Posted on the seek bar 1000 ms after an updateSeekBar that finds the player playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable3(this);
    boolean unusedFlag = false;

    /**
     * Builds share text for an item. It starts with the title, then adds a parenthesised list of
     * whichever of artist, album and year are present, then the URI if the item shows it. An item
     * without a title uses its URI alone. A null item, or one with neither title nor URI, passes
     * an empty string to the listening_to format.
     */
    private String describeTrack(AudioItem item) {
        String desc = "", title;
        if (item != null) {
            title = item.getTitle();
            if (title != null && title.length() > 0) {
                desc = title;
                // Example: title "T", no artist, album "B" and year "Y" give "T (B, Y)"; a title
                // alone gives "T".
                String artist = item.getArtist(), album = item.getAlbum(), year = item.getYear();
                boolean hasArtist = (artist != null && artist.length() > 0), hasAlbum = (album != null && album
                        .length() > 0), hasYear = (year != null && year
                        .length() > 0);

                if (hasArtist || hasAlbum || hasYear) {
                    desc += " (";
                    if (hasArtist) {
                        desc += artist;
                        if (hasAlbum)
                            desc += ", " + album;
                        if (hasYear)
                            desc += ", " + year;
                    } else if (hasAlbum) {
                        desc += album;
                        if (hasYear)
                            desc += ", " + year;
                    } else if (hasYear)
                        desc += year;
                    desc += ")";
                }
                // In this branch desc already holds the non-empty title, so a space always
                // separates it from the URI.
                if (item.showsUri()) {
                    if (desc.length() > 0)
                        desc += " ";
                    desc += item.getUri();
                }
            } else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0)
                    desc = item.getUri();
            }
        }
        // The built text is the argument of the listening_to string resource, so the result is
        // that formatted string, whatever desc holds.
        return getString(R.string.listening_to, desc);
    }

    /**
     * Checks, in order, that external storage is mounted, that there is a playlist, that the
     * position gives an item, that the item is not a live stream, and, for ringtones only, that
     * there is phone service. A toast reports the first failure. Only when all checks pass does it
     * start SetRingtoneService with the item, the playlist folder and the type. The service
     * reports back through Audio86887$SetRingtoneReceiver.
     */
    private void setAsSound(int position, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        AudioItem item = null;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                // An out-of-range position leaves item null and falls through to the
                // could-not-get-item toast.
                if (playlist.isValidIndex(position))
                    item = playlist.getItem(position);

                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(
                                        R.string.unable_to_set_live_stream,
                                        getSoundTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && ringtoneType == 1) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this,
                                SetRingtoneService.class);
                        String dir = playlist.getFolder();
                        intent.putExtra(
                                "com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.AUDIO_ITEM",
                                item);
                        intent.putExtra(
                                "com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.AUDIO_FOLDER",
                                dir);
                        intent.putExtra(
                                "com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(intent);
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
     * Asks the playlist manager to load the saved JSON playlist, passing maxAgeMillisecs through
     * unchanged. onCreate passes 86,400,000 (1000 * 60 * 60 * 24, one day) or 0. The outcome
     * arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        Intent intent = new Intent(
                "com.Garvalix.Maher.Al.Mueaqly.Audio86887.PlaylistManager.action.LOAD",
                null, this, Audio86887_PlaylistManager.class);
        intent.putExtra(
                "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME",
                "Audio86887_playlist.json");
        intent.putExtra(
                "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillisecs);
        startService(intent);
    }

    /**
     * Creates the adapter on first use and otherwise swaps in the current playlist. It then
     * restores the list position stored by saveListPosition and finally serves a pending
     * needsPlaylistSync request. A null list view makes the whole call a no-op.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            // The adapter is created with its row layout only once. Later calls keep the same
            // adapter and only change its playlist.
            if (getListAdapter() == null)
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio86887));
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int savedListIndex = prefs.getInt("listIndex", 0), savedTop = prefs
                        .getInt("listTop", 0);
                // Both default to 0, which scrolls to the top when nothing was saved. Otherwise a
                // saved index 5 with top -20 puts row 5 twenty pixels above the list's top edge.
                getListView().setSelectionFromTop(savedListIndex, savedTop);
            }
            // Example: if the service is stopped, or active on a different playlist, this playlist
            // restarts from its first track. The flag is cleared whether or not a track was
            // started.
            if (needsPlaylistSync && playlist != null && audioService != null) {
                boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()
                        || (audioService.isActive() && !playingPlaylist))
                    playTrack(0);
                needsPlaylistSync = false;
            }
        }
    }

    /*
     * hands the new playlist to the service, carrying over the current track
     * and player state when the service is playing the same playlist
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                // Three outcomes follow. If the service's playlist is the same as the new one, its
                // track index is carried over. If the service's playlist neither matches the
                // activity's current playlist nor is the same as the new one, the method returns
                // without touching the service. Otherwise, when it matches the current one but
                // differs from the new one, only the player state is copied before the hand-over.
                Playlist.checkState();
                // When the service holds the same playlist (same id) as the new one, its current
                // track index is carried over; the player state is copied as well.
                if (!currentPlaylist.matches(playlist)
                        || currentPlaylist.isSamePlaylist(newPlaylist)) {
                    if (!currentPlaylist.isSamePlaylist(newPlaylist))
                        return;
                    int currentTrackIndex = currentPlaylist.getCurrentIndex();
                    // The service's own index is reused only when it is set and its item is still
                    // the service's current item. Otherwise the current item is searched for in
                    // the new playlist, first with indexOf and then by its URI.
                    if (currentTrackIndex == -1
                            || !AudioItem.isSame(
                                    currentPlaylist.getItem(currentTrackIndex),
                                    audioService.getCurrentItem())) {
                        AudioItem currentAudioItem = audioService.getCurrentItem();
                        if (currentAudioItem != null) {
                            currentTrackIndex = newPlaylist.indexOf(currentAudioItem);
                            /*
                             * if not (really) found, set currentTrackIndex to
                             * the index of the URL, if found
                             */
                            if (currentTrackIndex == -1)
                                currentTrackIndex = newPlaylist
                                        .indexOfUri(currentAudioItem.getUri());
                        } else
                            currentTrackIndex = -1;
                    }
                    // A -1 or out-of-range index leaves the new playlist's own current index as it
                    // was.
                    if (newPlaylist.isValidIndex(currentTrackIndex))
                        newPlaylist.setCurrentIndex(currentTrackIndex);
                }
                // Runs whenever the service already held a playlist, including the index-carrying
                // case, so the new playlist reports the service's real state.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // The service gets the new playlist directly when it held none. Each hand-over in this
            // class is followed by refresh.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    // whether a cached copy of the given audio URI exists
    boolean isCached(String uri) {
        // A disconnected cache service, or a null or empty URI, answers false without touching the
        // file system.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Any mode other than SHUFFLE shows the off icon.
     */
    void updateShuffleIndicator(PlayOrder mode) {
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (mode) {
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
     * Applies the order to the activity's playlist and to the service's playlist, shuffling when
     * the new mode is SHUFFLE. It then updates the icon, stores the mode under PLAYLIST_MODE and
     * shows statusMessage if it is non-empty. Because getShuffleMode reads the same preference,
     * the indicator, the menu checks and later playlist builds all follow this value.
     */
    private void setPlaylistMode(PlayOrder mode, String statusMessage) {
        /* shuffle the playlist(s) when switching to shuffle mode */
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE)
                playlist.shuffle();
        }
        Playlist pl = null;
        if (audioService != null)
            pl = audioService.getPlaylist();
        if (pl != null) {
            pl.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                // The service's playlist is shuffled only when its order differs from the
                // activity's freshly shuffled one, or when the activity has no playlist. This
                // skips a second shuffle when the two already share an order.
                boolean playlistChanged = true;
                if (playlist != null)
                    playlistChanged = !pl.hasSameOrder(playlist);
                if (playlistChanged)
                    pl.shuffle();
            }
        }
        updateShuffleIndicator(mode);

        SharedPreferences sharedPrefs = getSharedPreferences(
                "com.Garvalix.Maher.Al.Mueaqly.AudioActivity", MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes before returning, so the next getShuffleMode sees the new value.
                editor.commit();
            }
        }
        if (statusMessage != null && statusMessage.length() > 0)
            showToast(statusMessage);
    }

    /**
     * Three icons match OFF, ONE_TRACK and ALL_TRACKS. Anything else falls back to the off icon.
     */
    void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (mode) {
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
     * Same sequence as setPlaylistMode: service, playlist, icon, the REPEAT_MODE preference, then
     * an optional toast. Here the service takes the mode itself rather than through its playlist.
     */
    private void setRepeatMode(RepeatMode mode, String statusMessage) {
        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.setRepeatMode(mode);
        updateRepeatIndicator(mode);

        SharedPreferences sharedPrefs = getSharedPreferences(
                "com.Garvalix.Maher.Al.Mueaqly.AudioActivity", MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (statusMessage != null && statusMessage.length() > 0)
            showToast(statusMessage);
    }

    /**
     * The toast is created once with empty text and LENGTH_SHORT, and setText then replaces that
     * text. Repeated calls update one visible toast.
     */
    private void showToast(String statusMessage) {
        if (statusMessage != null && statusMessage.length() > 0) {
            if (statusToast == null)
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (statusToast != null) {
                statusToast.setText(statusMessage);
                statusToast.show();
            }
        }
    }

    void updatePlayPauseButtons(boolean playing) {
        /*
         * we should show the pause button if we are playing the active
         * playlist, and the play button otherwise
         */
        boolean playingPlaylist = playing && isPlayingPlaylist();

        // Exactly one of the two buttons is visible. Pause shows only when playing is true and the
        // service is playing this activity's playlist.
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (playingPlaylist)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (playingPlaylist)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    private void setTotalTime(String time) {
        if (totalTimeView == null)
            totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(time);
    }

    /**
     * Makes position the playlist's current index, hands the playlist to the service, and starts
     * the service with its play action and TRACK_INDEX. The item is read through the list adapter,
     * so position must be a valid adapter position. Nothing is sent when the item or the service
     * is null.
     */
    void playTrack(int position) {
        if (playlist != null)
            playlist.setCurrentIndex(position);

        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra(
                    "com.Garvalix.Maher.Al.Mueaqly.extra.TRACK_INDEX",
                    position);
            startService(intent);

            // Cleared so that the title view is looked up again. updateSeekBar sets the title from
            // the service's now-playing text only while this field is null.
            trackTitleView = null;

            // Without a binding, the same play intent is used to bind, and the connection takes
            // over. With a binding, the seek bar is refreshed at once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            } else
                updateSeekBar();
        }
    }

    /**
     * Maps a RingtoneManager type to its label. Any other value throws IllegalArgumentException,
     * so callers must pass one of the three constants.
     */
    private String getSoundTypeName(int ringtoneType) {
        String name;
        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
            name = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            name = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            name = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return name;
    }

    void setCurrentTime(String time) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(time);
    }

    /**
     * Records the text in statusText even when the view cannot be found, so the receivers'
     * no_track checks and onSaveInstanceState still see it.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    /**
     * Builds a playlist with the fixed URI, AUTOMATIC build mode, the stored modes and this class
     * as owner, without resources, and publishes it as the manager's current playlist. It then
     * asks the manager to expand it from the four resource arrays. Progress is shown until
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast hides it. If build returns null, a toast
     * is shown and the list is refreshed with the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.Garvalix.Maher.Al.Mueaqly.Audio86887.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Audio86887_PlaylistManager.class);

        Playlist newPlaylist = new PlaylistExpander(this)
                .setUri("Audio86887/playlist_515306_530702_86887")
                .setBuildMode(PlaylistBuildMode.AUTOMATIC).setPlayOrder(getShuffleMode())
                .setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        if (newPlaylist != null) {
            Audio86887_PlaylistManager.setCurrentPlaylist(newPlaylist);
            // The manager receives resource ids rather than arrays, plus the file name and
            // SAVE_AFTER_EXPANDING true. That is why the expanded branch of the playlist receiver
            // does not call savePlaylist.
            intent.putExtra(
                    "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio86887_track_files);
            intent.putExtra(
                    "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio86887_track_titles);
            intent.putExtra(
                    "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio86887_track_descriptions);
            intent.putExtra(
                    "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio86887_track_types);
            intent.putExtra(
                    "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME",
                    "Audio86887_playlist.json");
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
     * Preferences win, and they default to OFF when REPEAT_MODE is absent, so the playlist and
     * service fallbacks run only if getSharedPreferences returns null. valueOf throws if the
     * stored string is not a RepeatMode name. Example: a stored "ALL_TRACKS" returns ALL_TRACKS.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences sharedPrefs = getSharedPreferences(
                "com.Garvalix.Maher.Al.Mueaqly.AudioActivity", MODE_PRIVATE);
        if (sharedPrefs != null)
            mode = RepeatMode.valueOf(sharedPrefs.getString("REPEAT_MODE",
                    RepeatMode.OFF.name()));
        if (mode == null) {
            if (playlist != null)
                mode = playlist.getRepeatMode();
            else if (audioService != null)
                mode = audioService.getRepeatMode();
            else
                mode = RepeatMode.OFF;
        }

        return mode;
    }

    /**
     * Same lookup as getRepeatMode, under PLAYLIST_MODE with SEQUENTIAL as the default. Example:
     * nothing stored returns SEQUENTIAL, so the first tap on the shuffle box turns shuffle on.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder mode = null;
        SharedPreferences sharedPrefs = getSharedPreferences(
                "com.Garvalix.Maher.Al.Mueaqly.AudioActivity", MODE_PRIVATE);
        if (sharedPrefs != null)
            mode = PlayOrder.valueOf(sharedPrefs.getString("PLAYLIST_MODE",
                    PlayOrder.SEQUENTIAL.name()));
        if (mode == null) {
            if (playlist != null)
                mode = playlist.getPlayOrder();
            else if (audioService != null)
                mode = audioService.getPlayOrder();
            else
                mode = PlayOrder.SEQUENTIAL;
        }
        return mode;
    }

    /**
     * Stores the first visible row and its pixel offset under listIndex and listTop for
     * refreshList, plus the playlist's player state and current index. Example: a first row
     * scrolled 20 px off the top stores top -20, which setSelectionFromTop restores exactly. An
     * empty list has no child 0, so 0 is stored.
     */
    private void saveListPosition() {
        int listIndex = getListView().getFirstVisiblePosition(), top = 0;
        View child = getListView().getChildAt(0);

        if (child == null)
            top = 0;
        else
            top = child.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", top);

                if (playlist != null) {
                    // The player state is stored by enum name, so the playlist must report a
                    // non-null state here.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * False whenever the service or the playlist is missing. Otherwise isSamePlaylist decides, so
     * the result drives the pause button, the seek bar and whether both receivers react at all.
     */
    final boolean isPlayingPlaylist() {
        boolean playingPlaylist = false;
        if (audioService != null && playlist != null) {
            Playlist activePl = audioService.getPlaylist();
            playingPlaylist = playlist.isSamePlaylist(activePl);
        }

        return playingPlaylist;
    }

    private boolean hasPhoneService() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having phone service. Only PHONE_TYPE_NONE reports
        // none.
        return (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * With a prepared service, the text is listening_to applied to the now-playing text, unless
     * that text is empty or no_track, followed by the URI for items that show it. Otherwise the
     * playlist's current item is described by describeTrack. If the text is still empty,
     * listening_to with the action bar title is used.
     */
    private Intent buildShareIntent() {
        String title = "";
        if (audioService != null && audioService.isPrepared()) {
            title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0
                    && !title.equals(getString(R.string.no_track)))
                title = getString(R.string.listening_to, title);
            else
                title = "";
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (title.length() > 0)
                    title += " ";
                title += item.getUri();
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                AudioItem item = playlist.getCurrentItem();
                title = describeTrack(item);
            }
        }
        if (title.length() == 0)
            title = getString(R.string.listening_to,
                    ActionBarHelper.getTitle(this, themeId));

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, title);
        return intent;
    }

    /**
     * If the menu item exists, the progress layout replaces it now. Otherwise the request is
     * remembered for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            showRefreshProgress = false;
        } else
            showRefreshProgress = true;
    }

    /**
     * Also drops any remembered request, so a later menu build does not show the progress.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        showRefreshProgress = false;
    }

    /**
     * Re-fetches the seek bar on every call. The bar is enabled only while this activity's
     * playlist is playing. With a prepared service, max becomes the duration and progress the
     * position, the two labels follow them, and -1 for either shows "0:00". A new SeekBarListener6
     * replaces the old one on each call, and the play and pause buttons follow isPlaying.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null)
                        setTrackTitle(audioService.getNowPlayingText());

                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int duration = audioService.getDuration();
                    if (duration != -1)
                        setTotalTime(TimeFormatter.format(duration));
                    else
                        setTotalTime("0:00");

                    // Scheduled only while playing, so a paused or stopped player leaves the bar
                    // where it is.
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000);
                } else
                    seekBar.setProgress(0);

                seekBar.setOnSeekBarChangeListener(new SeekBarListener6(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else
                seekBar.setEnabled(false);
        }
    }

    /**
     * Publishes playlist as the manager's current playlist and asks the manager to write it to the
     * JSON file. Completion arrives as PLAYLIST_SAVED, which the receiver ignores.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.Garvalix.Maher.Al.Mueaqly.Audio86887.PlaylistManager.action.SAVE",
                null, this, Audio86887_PlaylistManager.class);
        intent.putExtra(
                "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME",
                "Audio86887_playlist.json");
        // Set before startService, so the manager is handed this activity's playlist.
        Audio86887_PlaylistManager.setCurrentPlaylist(playlist);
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

    /**
     * Dispatches the control buttons. Play hands the activity's playlist to the service and plays
     * its current index, or 0 without a playlist; pause and stop just send the service's actions.
     * Prev and next drive the service only when it plays this playlist, and otherwise move the
     * playlist's own cursor and redraw the list. The shuffle box toggles between SEQUENTIAL and
     * SHUFFLE, and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.TRACK_INDEX",
                            (playlist != null ? playlist.getCurrentIndex() : 0));
                    intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.PLAYER_TYPE",
                            0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // A true isPlayingPlaylist implies that audioService is non-null, so the service
                // is used here without its own check.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
            } else if (id == R.id.indicator_shuffle_box) {
                // Decided from the stored mode, so the toggle always agrees with the icon and the
                // menu check.
                if (getShuffleMode() == PlayOrder.SEQUENTIAL)
                    setPlaylistMode(PlayOrder.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                else
                    setPlaylistMode(PlayOrder.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();
                // Example: a stored ONE_TRACK becomes ALL_TRACKS and shows the repeating_all_songs
                // toast.
                switch (mode) {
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
                }
            }
        }
    }

    /**
     * The group id selects the action and the item id carries the list position, which becomes a
     * playlist index once listOffset is added. Groups 1 to 4 and 6 come from onCreateContextMenu;
     * groups 11 to 19 are also handled here. Every known group reports true even when its checks
     * skip the action, and unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        boolean handled;

        // An item id of -1 carries no position, so the superclass handles the item.
        if (itemId != -1) {
            // Example: an entry created for list row 3, with listOffset 0, acts on playlist index
            // 3.
            int index = listOffset + itemId;

            switch (item.getGroupId()) {
            case 1:
                if (ringtoneEnabled)
                    setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                if (notificationEnabled)
                    setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                if (alarmEnabled)
                    setAsSound(index, RingtoneManager.TYPE_ALARM);
                break;
            case 4:
                if (shareEnabled) {
                    // The share text comes from describeTrack, and an empty result falls back to
                    // the action bar title. Missing playlists and items get a toast and start no
                    // activity.
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);

                        if (selectedItem != null) {
                            String shareSubject = describeTrack(selectedItem);
                            if (shareSubject.length() == 0)
                                shareSubject = getString(
                                        R.string.listening_to,
                                        ActionBarHelper.getTitle(this, themeId));
                            shareIntent = new Intent(
                                    android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent
                                    .putExtra(
                                            android.content.Intent.EXTRA_TEXT,
                                            shareSubject);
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

                    if (shareIntent != null)
                        startActivity(shareIntent);
                }
                break;
            case 6:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null) {
                        selectedItem.getType().isLiveStream();
                        // The item is kept for onPrepareDialog, which starts the metadata task
                        // behind progress dialog 3.
                        this.pendingTrackItem = selectedItem;
                        showDialog(3);
                    }
                }
                break;
            case 11: // download and play
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(index);
                    // Live streams and non-downloadable items are ignored. A connected cache
                    // service is called directly; otherwise the same request goes to
                    // AudioCacheService as a DOWNLOAD intent with AUTOPLAY true.
                    if (selectedItem != null && selectedItem.isDownloadable()
                            && !selectedItem.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(
                                    selectedItem.getUri(), false, true);
                        } else {
                            Intent intent = new Intent(
                                    "com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.DOWNLOAD",
                                    null, this.getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra(
                                    "com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI",
                                    selectedItem.getUri());
                            intent.putExtra(
                                    "com.Garvalix.Maher.Al.Mueaqly.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;
            case 12: // download
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(index);
                    // Same as group 11, but with autoplay false in both the direct call and the
                    // intent.
                    if (selectedItem != null && selectedItem.isDownloadable()
                            && !selectedItem.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(
                                    selectedItem.getUri(), false, false);
                        } else {
                            Intent intent = new Intent(
                                    "com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.DOWNLOAD",
                                    null, this.getApplicationContext(),
                                    AudioCacheService.class);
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
                break;
            case 13: // cancel
                // Cancelling needs a connected cache service; there is no intent fallback.
                if (playlist != null && audioCacheService != null) {
                    AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null)
                        audioCacheService.cancelDownload(selectedItem
                                .getUri());
                }
                break;
            case 14: // play
                playTrack(index);
                break;
            case 15: // play
                playTrack(index);
                break;
            case 16: // pause
                if (audioService != null && playlist != null) {
                    // Pause and stop act only on the row that is the service's current track of
                    // this playlist. Other rows are ignored.
                    if (playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(
                                audioService.getPauseAction(), null, this,
                                audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 17: // stop
                if (audioService != null && playlist != null) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(
                                audioService.getStopAction(), null, this,
                                audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 18: // reset
                if (audioService != null && playlist != null) {
                    // Reset rewinds the service to 0 when the row is the current track, and clears
                    // the row's stored cache progress whenever the cache service is connected. The
                    // list is redrawn only if one of these happened.
                    boolean contextChanged = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        contextChanged = true;
                        if (audioCacheService != null)
                            audioCacheService.setProgress(
                                    playlist.getItemUri(index), 0);
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(
                                playlist.getItemUri(index), 0);
                        contextChanged = true;
                    }
                    if (contextChanged) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 19: // delete
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null) {
                        // Delete falls back to a DELETE intent when the cache service is not
                        // connected.
                        if (audioCacheService != null) {
                            audioCacheService.deleteAudio(selectedItem.getUri());
                        } else {
                            Intent intent = new Intent(
                                    "com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.DELETE",
                                    null, this.getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra(
                                    "com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI",
                                    selectedItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                // Unknown groups return here, skipping handled = true.
                return super.onContextItemSelected(item);
            }
            handled = true;
        } else
            handled = super.onContextItemSelected(item);
        return handled;
    }

    /**
     * Inflates the controls, wires the buttons, applies the theme and restores saved fields. It
     * then gets the playlist in one of three ways: a manager load when the playlist is expandable,
     * a direct build from the resource arrays otherwise, or nothing when the manager is already
     * loading or expanding, in which case a later broadcast delivers it. The display rotation is
     * captured last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the inflated layout's own id instead of giving it a new one.
            stub.setInflatedId(View.NO_ID);
            View inflatedView = stub.inflate();
            if (inflatedView == null)
                stub.setVisibility(View.GONE);
            else {
                TextView titleView = (TextView) inflatedView
                        .findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // keep the default text color
                    }
                }
            }
        }

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null)
            button.setOnClickListener(this);

        button = (ImageButton) findViewById(R.id.next);
        if (button != null)
            button.setOnClickListener(this);

        View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicator != null)
            shuffleIndicator.setOnClickListener(this);

        View repeatIndicator = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicator != null)
            repeatIndicator.setOnClickListener(this);

        if (themeId == -1)
            themeId = ActionBarHelper.getThemeId(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setup(actionBar, false,
                    sThemeHelper.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        // Registering the list makes long presses build the menu in onCreateContextMenu.
        registerForContextMenu(listView);

        View fr = findViewById(R.id.background_frosting);
        // ARGB value with alpha 0x7f, so the frosting is about half opaque.
        if (fr != null)
            fr.setBackgroundColor(0x7f333333);

        boolean wasShowingTrackInfo = false;

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackItem = (AudioItem) savedInstanceState
                    .getParcelable("GettingTrackInfo");
            // A pending metadata fetch counts as the info dialog being shown, which forces a zero
            // max age on the playlist load below.
            wasShowingTrackInfo = (pendingTrackItem != null ? true
                    : showingTrackInfo);
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState
                    .getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState
                    .getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The restored title goes through setTrackTitle, so the view shows it before any
            // service broadcast arrives.
            if (statusText != null)
                setTrackTitle(statusText);

            showRefreshProgress = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState
                    .getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        }

        // Keeps refreshList from auto-starting track 0 on this screen.
        needsPlaylistSync = false;

        // If the manager is already loading or expanding, no new request is sent, and the playlist
        // arrives with that work's broadcast.
        if (!Audio86887_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio86887_track_types,
                    R.array.Audio86887_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Example: a fresh start passes 86,400,000 ms, one day; while track info was
                // showing or being fetched, 0 is passed.
                long maxAge = ((!showingTrackInfo && !wasShowingTrackInfo) ? 1000 * 60 * 60 * 24
                        : 0);
                loadPlaylist(maxAge);
            } else {
                // A non-expandable playlist is built at once from the four resource arrays and
                // shown immediately, with no manager round trip.
                playlist = (new PlaylistExpander(this))
                        .setUri("Audio86887/playlist_515306_530702_86887")
                        .setResources(this, R.array.Audio86887_track_files,
                                R.array.Audio86887_track_titles,
                                R.array.Audio86887_track_descriptions,
                                R.array.Audio86887_track_types)
                        .setBuildMode(PlaylistBuildMode.AUTOMATIC)
                        .setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName()).build();
                refreshList(listView);
            }
        } else {
            // While the manager is busy, only a fresh start recomputes expandability. A recreated
            // activity keeps its saved flags.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio86887_track_types,
                        R.array.Audio86887_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio86887_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }

        // The hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        ScreenHelper.init(this);
        final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (null != display) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Entries are added only for a valid index. Each uses the raw list position as its item id and
     * its action as the group id, which onContextItemSelected maps back. The track info entry
     * needs a non-null item, and the ringtone entry also needs phone service.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The cast holds because onCreate registers only the list view for context menus.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else
                menu.setHeaderTitle(R.string.audio_context_menu_title);

            if (ringtoneEnabled && hasPhoneService())
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            if (notificationEnabled)
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            if (alarmEnabled)
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            if (shareEnabled)
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
        }
    }

    /**
     * Dialog 3 is the indeterminate "getting track info" progress, and its cancel goes to
     * TaskCancelListener3. Dialog 2 inflates the track info view and keeps it in trackInfoView for
     * onPrepareDialog and onSaveInstanceState. Dialog 0 is the about box.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        String message;

        switch (id) {
        case 3:
            ProgressDialog progressDialog = new ProgressDialog(this);
            message = getString(R.string.getting_track_info);
            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(true);
            progressDialog
                    .setOnCancelListener(new TaskCancelListener3(this));
            dialog = progressDialog;
            break;
        case 2:
            LayoutInflater factory = LayoutInflater.from(this);
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            dialog = (new AlertDialog.Builder(this))
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                            new DialogClickListener3(this))
                    .setOnCancelListener(new DialogCancelListener4(this))
                    .create();
            break;
        case 0:
            dialog = AboutDialogFactory.create(this);
            break;
        default:
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * Inflates the audio menu and then the default menu. The share provider gets an intent built
     * now, so its text reflects the track at the time the menu is built. The refresh item is kept
     * only when needRefreshAction is set, and a progress request remembered before the menu
     * existed is applied here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem
                        .getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(buildShareIntent());
                }
            }
        } else
            menu.removeItem(R.id.share);
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (showRefreshProgress)
                showRefreshProgress();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any metadata task, drops the pending item and the service reference, and detaches
     * the background image's drawables before releasing it.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService tmpAudioService = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;

        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + listOffset;
        // Negative indexes are ignored; with listOffset at 0, none occur.
        if (index >= 0)
            playTrack(index);
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Repeat entries are handled only when there is a playlist; without one they fall through.
     * Shuffle entries change the mode but leave handled false, so after the change they are still
     * passed to ActionBarHelper and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false, optionsChanged = false;

        int id = item.getItemId();
        if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass());
                startService(intent);
            }
            handled = true;
        } else if (id == R.id.refresh) {
            // The list position is saved first, so refreshList can restore it when
            // PLAYLIST_EXPANDED arrives.
            saveListPosition();
            expandPlaylist();
            handled = true;
        } else if (id == R.id.share) {
            startActivity(buildShareIntent());
            handled = true;
        } else if (id == R.id.shuffle_mode_on) {
            setPlaylistMode(PlayOrder.SHUFFLE, null);
        } else if (id == R.id.shuffle_mode_off) {
            setPlaylistMode(PlayOrder.SEQUENTIAL, null);
        } else if (id == R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                optionsChanged = true;
                handled = true;
            }
        } else if (id == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                optionsChanged = true;
                handled = true;
            }
        } else if (id == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                optionsChanged = true;
                handled = true;
            }
        } else if (id == R.id.goto_current_track) {
            // This entry always ends with the no_current_track toast, whatever the playlist and
            // service hold.
            if (playlist != null) {
                AudioService tmpAudioService = audioService;
            }
            Toast.makeText(this, R.string.no_current_track,
                    Toast.LENGTH_LONG).show();
            handled = true;
        }

        if (optionsChanged)
            handled = true;
        else if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item);
            if (!handled) {
                handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;
    }

    /**
     * Saves the list position and the playlist state each time the screen leaves the foreground,
     * and ends any configuration-change marker.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        saveListPosition();
        configurationChanging = false;
    }

    /**
     * For dialog 2, it fills the info view: each of the artist, album, year, shoutcast and
     * description rows is shown, with its heading and line, only when its text is non-empty, and a
     * missing title shows a fallback text. For dialog 3, it starts a metadata task chosen by the
     * pending item: LiveStreamTask for live streams, MetadataLoaderTask on an opened asset file
     * for assets, and FileTrackInfoTask otherwise. Each task is kept in trackInfoTask.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            // Nothing is filled unless showingTrackInfo is set and the view from onCreateDialog
            // exists.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView
                        .findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        titleText.setText(trackInfoTitle);
                    else
                        titleText.setText(getString(R.string.track_has_no_title));
                }

                View artistViewHeader = trackInfoView
                        .findViewById(R.id.artist_heading);
                View artistViewLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) trackInfoView
                        .findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistViewHeader != null)
                        artistViewHeader.setVisibility(View.VISIBLE);
                    if (artistViewLine != null)
                        artistViewLine.setVisibility(View.VISIBLE);
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistViewHeader != null)
                        artistViewHeader.setVisibility(View.GONE);
                    if (artistViewLine != null)
                        artistViewLine.setVisibility(View.GONE);
                    if (artistTextView != null)
                        artistTextView.setVisibility(View.GONE);
                }

                View albumViewHeader = trackInfoView
                        .findViewById(R.id.album_heading);
                View albumViewLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) trackInfoView
                        .findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumViewHeader != null)
                        albumViewHeader.setVisibility(View.VISIBLE);
                    if (albumViewLine != null)
                        albumViewLine.setVisibility(View.VISIBLE);
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumViewHeader != null)
                        albumViewHeader.setVisibility(View.GONE);
                    if (albumViewLine != null)
                        albumViewLine.setVisibility(View.GONE);
                    if (albumTextView != null)
                        albumTextView.setVisibility(View.GONE);
                }

                View yearViewHeader = trackInfoView.findViewById(R.id.year_heading);
                View yearViewLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView
                        .findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearViewHeader != null)
                        yearViewHeader.setVisibility(View.VISIBLE);
                    if (yearViewLine != null)
                        yearViewLine.setVisibility(View.VISIBLE);
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearViewHeader != null)
                        yearViewHeader.setVisibility(View.GONE);
                    if (yearViewLine != null)
                        yearViewLine.setVisibility(View.GONE);
                    if (yearTextView != null)
                        yearTextView.setVisibility(View.GONE);
                }

                View shoutcastHeading = trackInfoView
                        .findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastTextView != null)
                        shoutcastTextView.setVisibility(View.GONE);
                }

                View descriptionHeading = trackInfoView
                        .findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView
                        .findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView
                        .findViewById(R.id.description_text);

                if (trackInfoDescription != null
                        && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        // The ScrollView receives a posted runnable, so it runs later on the
                        // view's message queue, after the description text has been set.
                        final ScrollView scrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null)
                            scrollView
                                    .post(new ScrollToBottomRunnable3(
                                            this, scrollView));
                    }
                } else {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    if (descriptionTextView != null)
                        descriptionTextView.setVisibility(View.GONE);
                }
            }
        } else if (id == 3) {
            AudioItem track = pendingTrackItem;
            if (track != null) {
                if (track.getType().isLiveStream()) {
                    pendingTrackItem = track;
                    MetadataCallback3 callback = new MetadataCallback3(
                            this, track);
                    LiveStreamTask task = new LiveStreamTask(
                            callback);
                    trackInfoTask = task;
                    task.execute(track.getUri());
                } else {
                    pendingTrackItem = track;
                    TrackInfoCallback6 callback = new TrackInfoCallback6(
                            this, track);
                    if (track.isAsset()) {
                        MetadataLoaderTask task = new MetadataLoaderTask(
                                callback);
                        trackInfoTask = task;
                        try {
                            String uri = track.getUri();
                            // Asset tracks are resolved against the playlist folder. Example:
                            // folder "a" and URI "b.mp3" open "a/b.mp3", while a null or empty
                            // folder opens "b.mp3".
                            String dir = playlist != null ? playlist.getFolder() : null;
                            if (dir != null && !"".equals(dir))
                                uri = dir + "/" + uri;
                            AssetFileDescriptor afd = getAssets().openFd(uri);
                            task.execute(new AssetFileDescriptor[] { afd });
                        } catch (IOException e) {
                            // If the asset cannot be opened, the pending state is cleared and
                            // TrackInfoRunnable2 is posted instead of running a task.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;

                            if (handler != null)
                                handler.post(new TrackInfoRunnable2(
                                        this, track));
                        }
                    } else {
                        FileTrackInfoTask task = new FileTrackInfoTask(
                                callback);
                        trackInfoTask = task;
                        task.execute(track.getUri());
                    }
                }
            } else if (handler != null)
                handler.post(new TrackInfoErrorRunnable8(this));
        }
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes. Example: a stored
     * SHUFFLE checks shuffle_mode_on, and an unknown repeat mode checks repeat_mode_off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu shuffleMenu = shuffleItem.getSubMenu();
            if (shuffleMenu != null) {
                int menuItemId = (getShuffleMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                MenuItem item = shuffleMenu.findItem(menuItemId);
                if (item != null)
                    item.setChecked(true);
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatMenu = repeatItem.getSubMenu();
            if (repeatMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int menuItemId;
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
                MenuItem item = repeatMenu.findItem(menuItemId);
                if (item != null)
                    item.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For an expandable playlist, the manager's saved status picks the next step: EXPANDED
     * re-expands, SAVED reloads with a one-day max age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Audio86887_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
                loadPlaylist(1000 * 60 * 60 * 24);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, which applies it to the list and then clears it.
        listState = savedInstanceState.getParcelable("listState");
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

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change in progress; onPause clears it again.
        configurationChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Stores everything onCreate reads back, under the same keys, plus the list state for
     * onRestoreInstanceState. The info dialog's scroll offset is refreshed only while the dialog
     * is showing; otherwise the last captured value is saved.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

        if (pendingTrackItem != null)
            savedInstanceState.putParcelable("GettingTrackInfo",
                    pendingTrackItem);

        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView
                    .findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription",
                trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady",
                showRefreshProgress);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable",
                playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Binds the service with its START action unless a binding exists or is pending, registers
     * each receiver whose field is null, and refreshes the seek bar. onStop unregisters and nulls
     * the receivers, so every start after a stop registers fresh ones.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            final Intent intent = new Intent(
                    "com.Garvalix.Maher.Al.Mueaqly.audio.action.START", null,
                    this, AudioService.class);
            // Player type 0 is sent here, as it is with the play button's intent.
            intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.PLAYER_TYPE",
                    0);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter(
                    "com.Garvalix.Maher.Al.Mueaqly.broadcast.STATE_CHANGED");
            filter.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.POSITION_CHANGED");
            filter.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.TRACK_CHANGED");
            filter.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.ERROR");
            // The DEFAULT category is added to each filter, so the broadcasts must carry a
            // category this filter accepts to be delivered.
            filter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Audio86887$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, filter);
        }

        if (setRingtoneReceiver == null) {
            final IntentFilter setRingtoneFilter = new IntentFilter(
                    "com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.RINGTONE_SET");
            setRingtoneFilter
                    .addAction("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.ERROR");
            setRingtoneFilter.addCategory("android.intent.category.DEFAULT");
            setRingtoneReceiver = new Audio86887$SetRingtoneReceiver(
                    this);
            if (setRingtoneReceiver != null)
                registerReceiver(setRingtoneReceiver, setRingtoneFilter);
        }

        if (playlistReceiver == null) {
            final IntentFilter playlistFilter = new IntentFilter(
                    "com.Garvalix.Maher.Al.Mueaqly.Audio86887.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter
                    .addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86887.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter
                    .addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86887.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter
                    .addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86887.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter
                    .addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86887.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new Audio86887$PlaylistManagerReceiver(
                    this);
            if (playlistReceiver != null)
                registerReceiver(playlistReceiver, playlistFilter);
        }

        updateSeekBar();
    }

    /**
     * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
     * expanding, cancels loadTask, unbinds, unregisters and clears the receivers, and drops cached
     * views so they are looked up again. Clearing trackTitleView also makes the next updateSeekBar
     * reset the title from the service.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable
                && !Audio86887_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // unbindService runs even when only a bind request is pending, and both flags are reset,
        // so the next onStart binds again.
        if (serviceBound || bindRequested) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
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

        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService tmpAudioService = audioService;
    }
}
