/*
 * A list screen for one fixed audio playlist with transport, shuffle and repeat controls. It
 * drives AudioService through a bound connection and started-service intents. It asks the playlist
 * manager service to load, expand and save the playlist as a JSON file. onCreate either builds the
 * playlist from resource arrays or requests a load. Manager results come back through
 * PlaylistManagerReceiver, which installs the playlist via updateAdapter and
 * audio86872_setAudioService. Playback broadcasts reach AudioServiceReceiver, which writes the
 * package-private fields shared with this class. Binding and receiver registration happen in
 * onStart and are undone in onStop, and the play order and repeat mode persist in shared
 * preferences.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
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

public class Audio86872 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Shared by all instances. onCreate asks it whether the action bar home item acts as up for
     * the "classic" style.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    private static boolean initialized = true;

    /**
     * Vertical scroll of the track info dialog. onSaveInstanceState captures it only while that
     * dialog is showing, and onCreate reads it back from the bundle.
     */
    int trackInfoScrollY;

    /**
     * trackTitle through trackDescription hold the values shown by dialog 2 in onPrepareDialog.
     * Each one survives recreation through the instance bundle, and a null or empty value hides
     * its section.
     */
    String trackTitle;

    String trackAlbum;

    String trackArtist;

    String trackYear;

    String trackShoutcast;

    String trackDescription;

    /**
     * The item whose information dialog 3 fetches. It is set before showDialog(3) and saved as
     * GettingTrackInfo so a recreated activity knows a fetch was pending. It is cleared in
     * onDestroy or when opening an asset fails.
     */
    AudioItem trackInfoItem;

    private View trackInfoView;

    /**
     * The running track info fetch. onDestroy cancels it with interruption allowed and drops the
     * reference.
     */
    TrackInfoTask infoTask;

    /**
     * True while dialog 2 is meant to show track info. onPrepareDialog fills the view only while
     * it is set, and onCreate uses it when choosing the max age for the playlist load.
     */
    boolean showingTrackInfo;

    /**
     * Stays -1 until onCreate resolves it through ActionBarHelper.getThemeId; a value already set
     * is kept.
     */
    int theme;

    private BackgroundTask2 loadTask;

    /**
     * Whether the track resources need expanding by the playlist manager. In onCreate it decides
     * between a load request and a local build, and it also gates onRestart and the save in
     * onStop.
     */
    private boolean playlistExpandable;

    boolean serviceReady;

    /**
     * One Toast reused by showToast, so each new message replaces the text of the same toast.
     */
    private Toast toast;
    Playlist playlist;
    /**
     * The last text passed to setTrackTitle. The receivers compare it with the no_track string,
     * and it is saved as StatusText across recreation.
     */
    String statusText;
    SeekBar seekBar;
    private TextView timeTotal;
    TextView timeCurrent;
    private TextView trackTitleView;
    /**
     * Added to list positions to get playlist indexes in onListItemClick and the context menu
     * handlers. With an offset of 0, row 3 maps to index 3.
     */
    private int listOffset;
    PendingTask adapterRef;
    private PlayerType playerType;
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * serviceBound and bindRequested together keep onStart and playTrack from binding twice.
     * onStop unbinds when either one is set and clears both.
     */
    boolean serviceBound;
    private boolean bindRequested;
    /**
     * These five flags gate the ringtone, notification, alarm and share context actions and the
     * share action provider. The constructor sets all of them true.
     */
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    private boolean shareProviderEnabled;
    boolean recreated;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;
    /**
     * Created with the activity, so runnables posted from onPrepareDialog run on the thread that
     * built it, after the current call returns.
     */
    private final Handler handler = new Handler();
    private ImageView backgroundView;
    /**
     * Stays -1 until onCreate reads the default display's rotation.
     */
    private int rotation;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private Audio86872$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio86872$AudioServiceReceiver audioServiceReceiver;
    private Audio86872$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume. It is applied once and
     * then cleared.
     */
    private Parcelable listState;
    /**
     * The refresh menu item, present only when needRefreshAction was set while the menu was built.
     * While it is null, progress requests are deferred through progressPending.
     */
    private MenuItem refreshItem;
    /**
     * Set when refresh progress was requested before the menu existed. onCreateOptionsMenu replays
     * the request, and the flag survives recreation as StartProgressWhenActionReady.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps the refresh item. It is true for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * When set, the next updateAdapter call that has a service may start track 0, and then clears
     * the flag. onCreate resets it.
     */
    boolean pendingScroll;
    private ServiceConnection serviceConnection;
    private ServiceConnection fallbackConnection;
    /**
     * Started when playback pauses and stopped on the other handled states. It wraps a
     * ProgressBlinkRunnable bound to this activity.
     */
    ProgressUpdater5 timeBlinker;
    boolean progressVisible;
    /**
     * Posted on the seek bar one second after updateSeekBar finds the service playing.
     */
    Runnable progressUpdater;

    /**
     * Sets the defaults: theme and rotation stay -1 until onCreate fills them, the player type is
     * STREAM and every context feature is on. The two service connections and the blink and
     * progress runnables are all bound to this activity.
     */
    public Audio86872()
    {
        theme = -1;
        playerType = PlayerType.STREAM;
        toast = null;
        serviceBound = false;
        bindRequested = false;
        ringtoneEnabled = true;
        notificationEnabled = true;
        alarmEnabled = true;
        shareEnabled = true;
        shareProviderEnabled = true;
        recreated = false;
        rotation = -1;
        serviceConnection = new AudioPlayerServiceConnection(this);
        fallbackConnection = new CacheServiceConnection(this);
        timeBlinker = new ProgressUpdater5(new ProgressBlinkRunnable(this));
        progressUpdater = new ProgressUpdater(this);
    }

    /**
     * Builds the share text for one item: the title, followed by any non-empty album, artist and
     * year in parentheses joined by commas, plus the URI when the item shows it. For title "A", no
     * album, artist "B" and year "1999", the inner text is "A (B, 1999)". Without a title the text
     * falls back to the URI or to an empty string. A null item gives an empty inner text. The
     * result always passes through the listening_to format.
     */
    private String describeItem(AudioItem item)
    {
        String text = "";
        if (item != null)
        {
            text = item.getTitle();
            if (text != null && text.length() > 0)
            {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum;
                boolean hasArtist;
                boolean hasYear;
                if (album != null && album.length() > 0)
                    hasAlbum = true;
                else
                    hasAlbum = false;
                if (artist != null && artist.length() > 0)
                    hasArtist = true;
                else
                    hasArtist = false;
                if (year != null && year.length() > 0)
                    hasYear = true;
                else
                    hasYear = false;
                if (hasAlbum || hasArtist || hasYear)
                {
                    text = text + " (";
                    if (hasAlbum)
                    {
                        text = text + album;
                        if (hasArtist)
                        {
                            text = text + ", " + artist;
                            if (hasYear)
                                text = text + ", " + year;
                        } else
                        if (hasYear)
                            text = text + ", " + year;
                    } else
                    if (hasArtist)
                    {
                        text = text + artist;
                        if (hasYear)
                            text = text + ", " + year;
                    } else
                    {
                        text = text + year;
                    }
                    text = text + ")";
                }
                // The URI is appended only in the titled branch. An untitled item already uses its
                // URI as the whole text.
                if (item.showsUri())
                {
                    if (text.length() > 0)
                        text = text + " ";
                    text = text + item.getUri();
                }
            } else
            {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0)
                {
                    text = item.getUri();
                } else
                {
                    text = "";
                }
            }
        }
        return getString(R.string.listening_to, new Object[] {
            text
        });
    }

    /**
     * Prefers the service's now-playing text when the service is prepared, skipping the no_track
     * placeholder and appending the current item's URI when that item shows it. Without a prepared
     * service it describes the playlist's current item. An empty result falls back to naming the
     * action bar title.
     */
    private Intent createShareIntent()
    {
        String text = "";
        if (audioService != null && audioService.isPrepared())
        {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
                text = getString(R.string.listening_to, new Object[] {
                    nowPlaying
                });
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.showsUri())
            {
                if (text.length() > 0)
                    text = text + " ";
                text = text + currentItem.getUri();
            }
        } else
        if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            // Only used when a current index is selected; -1 means the playlist has no current
            // item.
            text = describeItem(playlist.getCurrentItem());
        }
        String shareText;
        if (text.length() == 0)
        {
            shareText = getString(R.string.listening_to, new Object[] {
                ActionBarHelper.getTitle(this, theme)
            });
        } else
        {
            shareText = text;
        }
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", shareText);
        return intent;
    }

    /**
     * Records the first visible row and its top pixel offset, so updateAdapter can restore the
     * scroll with setSelectionFromTop. For example, row 5 sitting 12 pixels above the top stores 5
     * and -12. With no child view the offset is 0. When a playlist exists, its player state name
     * and current index are stored as well.
     */
    private void savePosition()
    {
        int firstPosition = getListView().getFirstVisiblePosition();
        int topOffset;
        if (getListView().getChildAt(0) == null)
            topOffset = 0;
        else
            topOffset = getListView().getChildAt(0).getTop();
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null)
        {
            android.content.SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", firstPosition);
                editor.putInt("listTop", topOffset);
                if (playlist != null)
                {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Puts the indeterminate progress view on the refresh item. Before the menu exists, it sets
     * progressPending instead so that onCreateOptionsMenu applies the progress later.
     */
    private void showRefreshProgress()
    {
        if (refreshItem != null)
        {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else
        {
            progressPending = true;
        }
    }

    /**
     * True only when both the service and the playlist exist and the playlist matches the one the
     * service holds. The receivers and the transport buttons use it to decide whether service
     * events concern this screen.
     */
    final boolean isPlayingPlaylist()
    {
        boolean playingPlaylist;
        if (audioService != null && playlist != null)
            playingPlaylist = playlist.matches(audioService.getPlaylist());
        else
            playingPlaylist = false;
        return playingPlaylist;
    }

    /**
     * Requires the cache service, a non-empty URI and an existing file at the cache path the
     * service gives for that URI.
     */
    boolean isCached(String uri)
    {
        return audioCacheService != null && uri != null && uri.length() > 0
                && (new File(audioCacheService.getFilePath(uri))).exists();
    }

    /**
     * Builds a fresh playlist for the fixed URI with the stored play order and repeat mode, and
     * publishes it as the manager's current playlist. It then starts the EXPAND action with the
     * four resource array ids and the JSON file name, asking for a save afterwards. The outcome
     * arrives in PlaylistManagerReceiver as PLAYLIST_EXPANDED or ERROR, and both hide the progress
     * shown here. If the build returns null, a toast reports it and the list is refreshed with the
     * existing playlist.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.Garvalix.Maher.Al.Mueaqly.Audio86872.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio86872_PlaylistManager.class);
        Playlist newPlaylist = (new PlaylistExpander(this)).setUri("Audio86872/playlist_515306_530702_86872").setBuildMode(PlaylistBuildMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        if (newPlaylist != null)
        {
            Audio86872_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILES_RES_ID", R.array.Audio86872_track_files);
            intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio86872_track_titles);
            intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio86872_track_descriptions);
            intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio86872_track_types);
            intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", "Audio86872_playlist.json");
            intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
            updateAdapter(getListView());
        }
    }

    /**
     * The intent carries only the file name. The playlist itself is handed to the manager through
     * setCurrentPlaylist, which runs before the service is started.
     */
    final void savePlaylistRequest()
    {
        Intent intent = new Intent("com.Garvalix.Maher.Al.Mueaqly.Audio86872.PlaylistManager.action.SAVE", null, this, Audio86872_PlaylistManager.class);
        intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", "Audio86872_playlist.json");
        Audio86872_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * maxAgeMillis is the MAX_AGE_MILLISECS passed to the manager. onCreate and onRestart pass 0 or 86400000
     * (24 hours). The outcome comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void requestLoad(long maxAgeMillis)
    {
        Intent intent = new Intent("com.Garvalix.Maher.Al.Mueaqly.Audio86872.PlaylistManager.action.LOAD", null, this, Audio86872_PlaylistManager.class);
        intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", "Audio86872_playlist.json");
        intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Creates the PlaylistAdapter on the first call and afterwards only swaps its playlist. It
     * then restores the scroll saved by savePosition, which is row 0 at offset 0 when nothing was
     * saved. A null listView makes the whole call do nothing.
     */
    void updateAdapter(ListView listView)
    {
        if (listView != null)
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio86872));
            } else
            {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null)
            {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            if (pendingScroll && playlist != null && audioService != null)
            {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                // Reads as isStopped() || (isPaused() && !samePlaylist). So track 0 starts when the
                // service is stopped, or when it is paused on a different playlist.
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist)
                    playTrack(0);
                pendingScroll = false;
            }
        }
    }

    /**
     * Hands newPlaylist to the service while keeping the service's current track and player state.
     * If the service holds some other playlist than newPlaylist (by id), the method returns
     * and leaves the service alone.
     */
    void audio86872_setAudioService(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.checkState();
                // When the service holds the same playlist as newPlaylist (same id), its current track
                // is synced into newPlaylist; when it holds only the field playlist, only the state is copied.
                if (!servicePlaylist.isSamePlaylist(playlist) || servicePlaylist.isSamePlaylist(newPlaylist))
                {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist))
                        return;
                    int index = servicePlaylist.getCurrentIndex();
                    // The service playlist's index is trusted only if it still points at the
                    // service's current item. Otherwise the item is searched in newPlaylist, first
                    // by item and then by URI.
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1)
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                        } else
                        {
                            index = -1;
                        }
                    }
                    // An index of -1, or any other invalid index, leaves newPlaylist's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }
                newPlaylist.setPlayerState(audioService.getState());
            }
            // A service that holds no playlist receives newPlaylist unchanged, with no index or
            // state copied into it.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Applies the order to the local playlist and to the service's playlist, then updates the
     * icon. It stores the order name under PLAYLIST_MODE, which getPlaylistMode reads, and shows
     * the message when it is non-empty.
     */
    private void setPlaylistMode(PlayOrder mode, String message)
    {
        if (playlist != null)
        {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE)
                playlist.shuffle();
        }
        Playlist servicePlaylist;
        if (audioService != null)
            servicePlaylist = audioService.getPlaylist();
        else
            servicePlaylist = null;
        if (servicePlaylist != null)
        {
            servicePlaylist.setPlayOrder(mode);
            // The local playlist is shuffled first. The service copy is shuffled only when its
            // order differs from that result, or when there is no local playlist to compare with.
            if (mode == PlayOrder.SHUFFLE)
            {
                boolean needShuffle;
                if (playlist != null)
                    needShuffle = !servicePlaylist.hasSameOrder(playlist);
                else
                    needShuffle = true;
                if (needShuffle)
                    servicePlaylist.shuffle();
            }
        }
        updateShuffleIcon(mode);
        SharedPreferences prefs = getSharedPreferences("com.Garvalix.Maher.Al.Mueaqly.AudioActivity", 0);
        if (prefs != null)
        {
            android.content.SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * index is a playlist index and type a RingtoneManager type. The checks run in order: external
     * storage mounted, playlist present, item present, not a live stream, and a phone service for
     * TYPE_RINGTONE. SetRingtoneService does the actual work.
     */
    private void setRingtone(int index, int type)
    {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index))
                    item = playlist.getItem(index);
                if (item != null) {
                    // A live stream is rejected for every type. The phone check blocks only
                    // TYPE_RINGTONE, so notification and alarm requests still reach
                    // SetRingtoneService on devices without a phone.
                    if (item.getType().isLiveStream())
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE)
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra(
                                "com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra(
                                "com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage, new Object[] {
                        getRingtoneTypeName(type)
                    }), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looks the seek bar up again on every call, because onStop clears the field. The bar is
     * disabled unless the service plays this playlist. Otherwise it is enabled, and once the
     * service is prepared it takes the duration as its maximum and the position as its progress,
     * with both times shown as text. A position or duration of -1 shows as 0:00. While playing,
     * progressUpdater is posted for one second later. A new SeekBarListener3 is attached on each
     * call.
     */
    final void updateSeekBar()
    {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar == null) {
            return;
        } else {

            if (audioService == null || !isPlayingPlaylist()) {
                seekBar.setEnabled(false);
            } else {
                seekBar.setEnabled(true);
                if (audioService.isPrepared())
                {
                    seekBar.setMax(audioService.getDuration());
                    // Fills the title only when the title view has not been looked up yet;
                    // playTrack and onStop force this by nulling the field.
                    if (trackTitleView == null)
                        setTrackTitle(audioService.getNowPlayingText());
                    int position = audioService.getPosition();
                    if (position != -1)
                    {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1)
                        setTotalTime(TimeFormatter.format(duration));
                    else
                        setTotalTime("0:00");
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000L);
                } else
                {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBarListener3(this));
                updatePlayPause(audioService.isPlaying());
            }
        }
    }

    /**
     * A phone type of 0 counts as having no phone. A missing TelephonyManager counts as having
     * one, so the ringtone entry is still offered.
     */
    private boolean hasPhoneService()
    {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService("phone");
        boolean hasPhone;
        if (telephonyManager != null && telephonyManager.getPhoneType() == 0)
            hasPhone = false;
        else
            hasPhone = true;
        return hasPhone;
    }

    /**
     * Shows pause only when playing is true and the service plays this playlist, and shows play
     * otherwise. When both buttons are found, exactly one of them is visible. The buttons are
     * looked up on first use.
     */
    void updatePlayPause(boolean playing)
    {
        boolean showPause;
        if (playing && isPlayingPlaylist())
            showPause = true;
        else
            showPause = false;
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
            if (showPause)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
            if (showPause)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
    }

    /**
     * Maps the RingtoneManager type passed to setRingtone to its display name. Any value other
     * than 1, 2 or 4 throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type)
    {
        String name;
        switch (type)
        {
            case 1: // '\001'
                name = getString(R.string.ringtone);
                break;

            case 2: // '\002'
                name = getString(R.string.notification_sound);
                break;

            case 4: // '\004'
                name = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * Looks the view up once and caches it; if the layout has no such view, the text is dropped.
     * setTotalTime follows the same pattern.
     */
    void setCurrentTime(String time)
    {
        if (timeCurrent == null)
            timeCurrent = (TextView)findViewById(R.id.time_current);
        if (timeCurrent != null)
            timeCurrent.setText(time);
    }

    private void setTotalTime(String time)
    {
        if (timeTotal == null)
            timeTotal = (TextView)findViewById(R.id.time_total);
        if (timeTotal != null)
            timeTotal.setText(time);
    }

    /**
     * statusText is updated even when the view is missing, so the receivers' comparisons and the
     * saved instance state still see the latest title.
     */
    final void setTrackTitle(String title)
    {
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    /**
     * Removes the progress view and clears any deferred request, so a later onCreateOptionsMenu
     * does not bring the progress back.
     */
    final void hideRefreshProgress()
    {
        if (refreshItem != null)
            refreshItem.setActionView(null);
        progressPending = false;
    }

    /**
     * Any mode other than ONE_TRACK and ALL_TRACKS shows the repeat-off icon. A layout without the
     * indicator skips the update.
     */
    void updateRepeatIcon(RepeatMode mode)
    {
        ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (indicator != null)
            switch (mode)
            {
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;

                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;

                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;

                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
            }
    }

    /**
     * Only SHUFFLE shows the shuffle-on icon; every other order shows it off.
     */
    void updateShuffleIcon(PlayOrder mode)
    {
        ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if (indicator != null)
            switch (mode)
            {
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;

                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;

                case SHUFFLE:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
            }
    }

    /**
     * Reads the order name stored under PLAYLIST_MODE, defaulting to SEQUENTIAL. valueOf throws on
     * a stored name that is not a PlayOrder constant. The playlist, service and SEQUENTIAL
     * fallbacks are reached only when getSharedPreferences returns null.
     */
    final PlayOrder getPlaylistMode()
    {
        PlayOrder mode = null;
        SharedPreferences prefs = getSharedPreferences("com.Garvalix.Maher.Al.Mueaqly.AudioActivity", 0);
        if (prefs != null)
        {
            String storedName = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
            mode = PlayOrder.valueOf(storedName);
        }
        if (mode == null)
            if (playlist != null)
                mode = playlist.getPlayOrder();
            else
            if (audioService != null)
                mode = audioService.getPlayOrder();
            else
                mode = PlayOrder.SEQUENTIAL;
        return mode;
    }

    /**
     * Pushes the mode to the service and the local playlist, then updates the icon. It stores the
     * mode under REPEAT_MODE, which getRepeatMode reads, and shows the message when it is
     * non-empty.
     */
    private void setRepeatMode(RepeatMode mode, String message)
    {
        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.setRepeatMode(mode);
        updateRepeatIcon(mode);
        SharedPreferences prefs = getSharedPreferences("com.Garvalix.Maher.Al.Mueaqly.AudioActivity", 0);
        if (prefs != null)
        {
            android.content.SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Same scheme as getPlaylistMode: it reads REPEAT_MODE with OFF as the default, and valueOf
     * throws on an unknown stored name.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode mode = null;
        SharedPreferences prefs = getSharedPreferences("com.Garvalix.Maher.Al.Mueaqly.AudioActivity", 0);
        if (prefs != null)
        {
            String storedName = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            mode = RepeatMode.valueOf(storedName);
        }
        if (mode == null)
            if (playlist != null)
                mode = playlist.getRepeatMode();
            else
            if (audioService != null)
                mode = audioService.getRepeatMode();
            else
                mode = RepeatMode.OFF;
        return mode;
    }

    /**
     * Null or empty messages show nothing, and the shared toast is created on first use.
     */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Selects index in the local playlist. If the adapter has an item there and the service
     * exists, it hands the playlist to the service with autoplay off and starts the play action
     * with TRACK_INDEX. A list adapter must already be set. Nulling trackTitleView makes the next
     * updateSeekBar look up and refill the title. An unbound activity binds with the same intent,
     * while a bound one refreshes the seek bar at once.
     */
    void playTrack(int index)
    {
        if (playlist != null)
            playlist.setCurrentIndex(index);
        if (getListAdapter().getItem(index) != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.TRACK_INDEX", index);
            startService(intent);
            trackTitleView = null;
            if (!serviceBound)
            {
                bindRequested = true;
                bindService(intent, serviceConnection, 1);
            } else
            {
                updateSeekBar();
            }
        }
    }

    /**
     * Play hands the playlist to the service and starts playback at the playlist's current index,
     * or at 0 without a playlist. Pause and stop only send the service action. Previous and next
     * go to the service when it is playing this playlist. Otherwise they move only the local
     * selection and redraw the list.
     */
    public void onClick(View view)
    {
        if (view != null)
        {
            int viewId = view.getId();
            if (viewId == R.id.play)
            {
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex;
                    if (playlist != null)
                        trackIndex = playlist.getCurrentIndex();
                    else
                        trackIndex = 0;
                    intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else
            if (viewId == R.id.pause)
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else
            if (viewId == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else
            if (viewId == R.id.prev)
            {
                // isPlayingPlaylist is true only with a non-null audioService, so the service
                // actions in these branches always have a service.
                if (isPlayingPlaylist())
                {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else
                if (playlist != null)
                {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else
                {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else
            if (viewId == R.id.next)
            {
                if (isPlayingPlaylist())
                {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else
                if (playlist != null)
                {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else
                {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else
            if (viewId == R.id.indicator_shuffle_box)
            {
                // Toggles between SEQUENTIAL and SHUFFLE based on the stored order and toasts the
                // result.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            } else
            if (viewId == R.id.indicator_repeat_box)
            {
                // Cycles OFF to ONE_TRACK, then to ALL_TRACKS, then back to OFF, toasting each new
                // mode.
                RepeatMode currentMode = getRepeatMode();
                switch (currentMode)
                {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        return;

                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        return;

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
     * The menu item id is the list position and the group id picks the action; the playlist index
     * adds listOffset. Group 5 and unknown groups go to super, and all other groups report
     * handled. Groups 1 to 3 set ringtone types, 4 shares the item's description and 6 opens the
     * info progress dialog. Groups 11 and 12 download with and without autoplay, 13 cancels a
     * download, 14 and 15 play, 16 to 18 pause, stop or rewind, and 19 deletes the cached file.
     */
    public boolean onContextItemSelected(android.view.MenuItem menuItem)
    {
        boolean handled;
        int position = menuItem.getItemId();
        if (position != -1)
        {
            int index = position + listOffset;
            switch (menuItem.getGroupId())
            {
                case 5: // '\005'
                default:
                    return super.onContextItemSelected(menuItem);

                case 1: // '\001'
                    if (ringtoneEnabled)
                        setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2: // '\002'
                    if (notificationEnabled)
                        setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3: // '\003'
                    if (alarmEnabled)
                        setRingtone(index, RingtoneManager.TYPE_ALARM);
                    break;

                case 4: // '\004'
                    if (shareEnabled)
                    {
                        Intent intent = null;
                        if (playlist != null)
                        {
                            AudioItem item = playlist.getItem(index);
                            if (item != null)
                            {
                                String text = describeItem(item);
                                if (text.length() == 0)
                                    text = getString(R.string.listening_to, new Object[] {
                                        ActionBarHelper.getTitle(this, theme)
                                    });
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", text);
                            } else
                            {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                            }
                        } else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, 1).show();
                        }
                        if (intent != null)
                            startActivity(intent);
                    }
                    break;

                case 6: // '\006'
                    if (playlist != null)
                    {
                        AudioItem item = playlist.getItem(index);
                        if (item != null)
                        {
                            item.getType().isLiveStream();
                            trackInfoItem = item;
                            showDialog(3);
                        }
                    }
                    break;

                case 11: // '\013'
                    if (playlist != null)
                    {
                        AudioItem item = playlist.getItem(index);
                        if (item == null)
                            break;
                        // Downloads are offered only for downloadable, non-live items. With the
                        // cache service present the call is direct; otherwise an intent starts
                        // AudioCacheService with the same URI and autoplay choice.
                        if (item.isDownloadable() && !item.getType().isLiveStream())
                            if (audioCacheService != null)
                            {
                                audioCacheService.download(item.getUri(), false, true);
                            } else
                            {
                                Intent intent = new Intent("com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                    }
                    break;

                case 12: // '\f'
                    if (playlist != null)
                    {
                        AudioItem item = playlist.getItem(index);
                        if (item == null)
                            break;
                        if (item.isDownloadable() && !item.getType().isLiveStream())
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.download(item.getUri(), false, false);
                            } else
                            {
                                Intent intent = new Intent("com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case 13: // '\r'
                    if (playlist != null && audioCacheService != null)
                    {
                        AudioItem item = playlist.getItem(index);
                        if (item != null)
                        {
                            audioCacheService.cancelDownload(item.getUri());
                        }
                    }
                    break;

                case 14: // '\016'
                    playTrack(index);
                    break;

                case 15: // '\017'
                    playTrack(index);
                    break;

                case 16: // '\020'
                    if (audioService != null && playlist != null)
                    {
                        boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                        // Pause and stop in groups 16 and 17 act only when the service plays this
                        // playlist and index is its current track.
                        if (samePlaylist)
                        {
                            boolean isCurrent = playlist.isCurrentIndex(index);
                            if (isCurrent)
                            {
                                audioService.refresh();
                                audioService.setAutoPlay(false);
                                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;

                case 17: // '\021'
                    if (audioService != null && playlist != null)
                    {
                        boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                        if (samePlaylist)
                        {
                            boolean isCurrent = playlist.isCurrentIndex(index);
                            if (isCurrent)
                            {
                                audioService.refresh();
                                audioService.setAutoPlay(false);
                                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;

                case 18: // '\022'
                    if (audioService != null && playlist != null)
                    {
                        boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                        boolean changed = false;
                        // For the current track of the playing playlist, the service seeks to 0
                        // and the cached progress is reset as well. For any other item only the
                        // stored progress is reset, and only when the cache service is present.
                        // The list redraws if either of these happened.
                        if (samePlaylist && playlist.isCurrentIndex(index))
                        {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null)
                            {
                                audioCacheService.setProgress(playlist.getItemUri(index), 0);
                            }
                            changed = true;
                        } else
                        if (audioCacheService != null)
                        {
                            audioCacheService.setProgress(playlist.getItemUri(index), 0);
                            changed = true;
                        }
                        if (changed)
                        {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;

                case 19: // '\023'
                    if (playlist != null)
                    {
                        AudioItem item = playlist.getItem(index);
                        if (item != null)
                            if (audioCacheService != null)
                            {
                                // Deletion goes directly to the cache service when it is present,
                                // and through a DELETE intent otherwise.
                                audioCacheService.deleteAudio(item.getUri());
                            } else
                            {
                                Intent intent = new Intent("com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI", item.getUri());
                                startService(intent);
                            }
                    }
                    break;
            }
            handled = true;
        } else
        {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    /**
     * Inflates the controls, wires the click listeners and applies the theme. It then restores
     * track info and refresh state from the bundle, and finally obtains the playlist. When the
     * manager is idle, an expandable playlist is requested from the saved JSON, while a plain one
     * is built from the resource arrays at once. When the manager is busy, only the refresh flags
     * are settled and the progress is shown during an expansion, leaving the rest to
     * PlaylistManagerReceiver.
     */
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlsStub != null)
        {
            controlsStub.setLayoutResource(R.layout.music_controls);
            controlsStub.setInflatedId(-1);
            View controls = controlsStub.inflate();
            if (controls == null)
            {
                controlsStub.setVisibility(View.GONE);
            } else
            {
                TextView titleView = (TextView)controls.findViewById(R.id.track_title);
                if (titleView != null)
                    try
                    {
                        int color = ColorParser.parse("#bebebe");
                        titleView.setTextColor(color);
                    }
                    catch (IllegalArgumentException ignored) { }
            }
        }
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null)
            prevButton.setOnClickListener(this);
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null)
            nextButton.setOnClickListener(this);
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null)
            shuffleBox.setOnClickListener(this);
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null)
            repeatBox.setOnClickListener(this);
        if (theme == -1)
            theme = ActionBarHelper.getThemeId(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ActionBarHelper.setup(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, theme);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null)
        {
            frosting.setBackgroundColor(2134061875);
        }
        boolean hadTrackInfo = false;
        if (bundle != null)
        {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            // hadTrackInfo is true when a track-info fetch or the info dialog was active before
            // recreation.
            if (trackInfoItem != null)
                hadTrackInfo = true;
            else
                hadTrackInfo = showingTrackInfo;
            trackTitle = bundle.getString("TrackInfoTitle");
            trackAlbum = bundle.getString("TrackInfoAlbum");
            trackArtist = bundle.getString("TrackInfoArtist");
            trackYear = bundle.getString("TrackInfoYear");
            trackShoutcast = bundle.getString("TrackInfoShoutcast");
            trackDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);
            progressPending = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        pendingScroll = false;
        if (!Audio86872_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio86872_track_types, R.array.Audio86872_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
                long maxAge;
                boolean restoringTrackInfo;
                if (showingTrackInfo)
                    restoringTrackInfo = true;
                else
                    restoringTrackInfo = hadTrackInfo;
                if (!restoringTrackInfo)
                {
                    maxAge = 86400000L;
                } else
                {
                    maxAge = 0L;
                }
                requestLoad(maxAge);
            } else
            {
                PlaylistExpander builder = new PlaylistExpander(this);
                playlist = builder.setUri("Audio86872/playlist_515306_530702_86872").setResources(this, R.array.Audio86872_track_files, R.array.Audio86872_track_titles, R.array.Audio86872_track_descriptions, R.array.Audio86872_track_types).setBuildMode(PlaylistBuildMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
                updateAdapter(listView);
            }
        } else
        {
            // While the manager is busy, a fresh start still decides whether the refresh item is
            // needed; after recreation the values from the bundle stand.
            if (bundle == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio86872_track_types, R.array.Audio86872_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio86872_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }
        setVolumeControlStream(3);
        LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
        ActivityTracker.onCreate(this, contentLayout);
        ScreenHelper.init(this);
        // Records the current display rotation.
        Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
        if (display != null)
        {
            rotation = display.getRotation();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void onBackPressed()
    {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Adds entries only for valid playlist indexes. Each entry uses the list position as its item
     * id, and onContextItemSelected adds listOffset again. The info entry needs an actual item,
     * and the ringtone entry also needs a phone.
     */
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index))
        {
            AudioItem item = playlist.getItem(index);
            if (item != null)
            {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasPhoneService())
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            if (notificationEnabled)
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmEnabled)
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            if (shareEnabled)
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Dialog 0 is the about box. Dialog 2 is the track info view, kept in trackInfoView for
     * onPrepareDialog to fill. Dialog 3 is an indeterminate progress shown while info loads. Other
     * ids go to super.
     */
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
            default:
                dialog = super.onCreateDialog(id);
                break;

            case 0: // '\0'
                dialog = AboutDialogFactory.create(this);
                break;

            case 2: // '\002'
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title);
                builder = builder.setView(trackInfoView);
                TrackInfoDismissListener dismissListener = new TrackInfoDismissListener(this);
                builder = builder.setPositiveButton(android.R.string.ok, dismissListener);
                TrackInfoCancelListener cancelListener = new TrackInfoCancelListener(this);
                builder = builder.setOnCancelListener(cancelListener);
                dialog = builder.create();
                break;

            case 3: // '\003'
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                ProgressCancelListener2 progressCancelListener = new ProgressCancelListener2(this);
                progressDialog.setOnCancelListener(progressCancelListener);
                break;
        }
        return dialog;
    }

    /**
     * The share provider gets its intent while the menu is built, so its text reflects the track
     * at that moment. The refresh item is kept only when needRefreshAction is set, and a deferred
     * progress request is applied once that item exists.
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareProviderEnabled)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareProvider != null)
                {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    Intent intent = createShareIntent();
                    shareProvider.setShareIntent(intent);
                }
            }
        } else
        {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction)
        {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending)
                showRefreshProgress();
        } else
        {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any info fetch, then drops the service reference and the pending info item, and
     * clears the background view's images.
     */
    protected void onDestroy()
    {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        if (infoTask != null)
        {
            infoTask.cancel(true);
            infoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (backgroundView != null)
        {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    /**
     * A negative index is ignored; any other index starts playback there before the default
     * handling.
     */
    protected void onListItemClick(ListView listView, View view, int position, long id)
    {
        int index = position + listOffset;
        if (index >= 0)
            playTrack(index);
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Returning false passes the item on to ActionBarHelper.handleOptionsItem and then to super.
     * The shuffle items always do that, and the repeat items do it when there is no playlist.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled;
        switch (item.getItemId()) {

            case R.id.stop:
                if (audioService != null) {
                    AudioService service = audioService;
                    Intent stopIntent = new Intent(service.getStopAction(), null, this, service.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;

            case R.id.refresh:
                savePosition();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                Intent intent = createShareIntent();
                startActivity(intent);
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                handled = false;
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                handled = false;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, 1).show();
                handled = true;
                break;

            default:
                handled = false;
                break;
        }
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the scroll position and the current track to preferences, and clears
     * retainingInstance.
     */
    protected void onPause()
    {
        ActivityTracker.onPause(this);
        super.onPause();
        savePosition();
        retainingInstance = false;
    }

    /**
     * Dialog 3 starts the fetch that matches the item. A live stream uses LiveStreamTask on its
     * URI. An asset uses MetadataLoaderTask on a descriptor. Anything else uses FileTrackInfoTask.
     */
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id != 2) {
        	if (id == 3) {
                AudioItem audioItem = trackInfoItem;

        		if (audioItem == null) {
        			// With no item to fetch, the error runnable is posted instead of run inline,
        			// so it runs after this dialog preparation finishes.
        			if (handler != null)
        				handler.post(new TrackInfoErrorRunnable(this));
        		} else {
        			trackInfoItem = audioItem;
        			if (audioItem.getType().isLiveStream()) {
        				StreamInfoDialogListener streamCallback = new StreamInfoDialogListener(this, audioItem);
                        LiveStreamTask streamTask = new LiveStreamTask(streamCallback);
                        infoTask = streamTask;
                        String uri = audioItem.getUri();
                        String uris[] = new String[1];
                        uris[0] = uri;
                        streamTask.execute(uris);

        			} else {
        				TrackInfoLoadedListener fileCallback = new TrackInfoLoadedListener(this, audioItem);
        				if (audioItem.isAsset()) {
        					MetadataLoaderTask assetTask = new MetadataLoaderTask(fileCallback);
                            infoTask = assetTask;
                            try {
                                String uri = audioItem.getUri();
                                String folder = playlist != null ? playlist.getFolder() : null;
                                String assetPath = uri;
                                // An empty or missing folder leaves the URI as the asset path;
                                // folder "audio" with URI "a.mp3" gives "audio/a.mp3".
                                if (folder != null && !"".equals(folder)) {
                                	assetPath = folder + "/" + uri;
                                }
                                AssetFileDescriptor descriptors[] = new AssetFileDescriptor[1];
                            	descriptors[0] = getAssets().openFd(assetPath);
                            	assetTask.execute(descriptors);
                            }
                            catch (IOException e) {
        				        e.printStackTrace();
        				        infoTask = null;
        				        trackInfoItem = null;
        				        if (handler != null) {
        				        	handler.post(new ShowTrackInfoRunnable(this, audioItem));
                                }
                            }
        				} else {
        					FileTrackInfoTask uriTask = new FileTrackInfoTask(fileCallback);
                            infoTask = uriTask;
                            String uri = audioItem.getUri();
                            String uris[] = new String[1];
                            uris[0] = uri;
                            uriTask.execute(uris);
        				}
        			}
                }
        	}
        } else {
        	// Dialog 2 is filled only while showingTrackInfo is set and its view has been
        	// inflated. Each section's heading, divider and text are shown only for a non-empty
        	// value. A missing title shows track_has_no_title.
        	if (showingTrackInfo && trackInfoView != null)
        	  {
              	TextView titleText;
              	View artistHeading;
              	TextView artistText;
              	View albumHeading;
              	TextView albumText;
              	View line;
              	TextView yearText;
              	View heading;
              	TextView shoutcastText;
              	TextView descriptionText;
              	titleText = (TextView)trackInfoView.findViewById(R.id.title_text);

                if (titleText != null)
                {
                    String title = trackTitle;
                    if (title == null || title.length() <= 0)
                    {
                        titleText.setText(getString(R.string.track_has_no_title));
                    } else
                    {
                        titleText.setText(trackTitle);
                    }
                }

                artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);

                if ((trackArtist != null) && trackArtist.length() > 0)
                {
                    if (artistHeading != null)
                        artistHeading.setVisibility(0);
                    if (artistLine != null)
                        artistLine.setVisibility(0);
                    if (artistText != null)
                    {
                        artistText.setText(trackArtist);
                        artistText.setVisibility(0);
                    }
                } else
                {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if (artistText != null)
                        artistText.setVisibility(View.GONE);
                }

                albumHeading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if ((trackAlbum != null) && trackAlbum.length() > 0)
                {
                    if (albumHeading != null)
                        albumHeading.setVisibility(0);
                    if (line != null)
                        line.setVisibility(0);
                    if (albumText != null)
                    {
                        albumText.setText(trackAlbum);
                        albumText.setVisibility(0);
                    }
                } else
                {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.GONE);

                    if (line != null)
                        line.setVisibility(View.GONE);

                    if (albumText != null)
                        albumText.setVisibility(View.GONE);

                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                yearText = (TextView)trackInfoView.findViewById(R.id.year_text);

                line = trackInfoView.findViewById(R.id.year_line);
                if ((trackYear != null) && (trackYear.length() > 0))
                {
                    if (heading != null)
                        heading.setVisibility(0);
                    if (line != null)
                        line.setVisibility(0);
                    if (yearText != null)
                    {
                        yearText.setText(trackYear);
                        yearText.setVisibility(0);
                    }
                } else
                {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (yearText != null)
                        yearText.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                if ((trackShoutcast != null) && trackShoutcast.length() > 0)
                {
                    if (heading != null)
                        heading.setVisibility(0);
                    if (line != null)
                        line.setVisibility(0);
                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(trackShoutcast);
                        shoutcastText.setVisibility(0);
                    }
                } else
                {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (shoutcastText != null)
                        shoutcastText.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);

                line = trackInfoView.findViewById(R.id.description_line);
                if ((trackDescription != null) && trackDescription.length() > 0)
                {
                    if (heading != null)
                        heading.setVisibility(0);
                    if (line != null)
                        line.setVisibility(0);
                    if (descriptionText != null)
                    {
                        descriptionText.setText(trackDescription);
                        descriptionText.setVisibility(0);
                        // A shown description posts a scroll runnable on the scroll view, so the
                        // scroll runs after this pass.
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            ScrollToBottomRunnable2 scroller = new ScrollToBottomRunnable2(this, scrollView);
                            scrollView.post(scroller);
                        }
                    }
                } else
                {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (descriptionText != null)
                        descriptionText.setVisibility(View.GONE);
                }
              }
          }
    }

    /**
     * Each time the menu is about to show, checks the submenu entries that match the stored
     * shuffle and repeat modes; an unknown repeat mode checks the off entry.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                PlayOrder playlistMode = getPlaylistMode();
                int playlistModeId = playlistMode == PlayOrder.SEQUENTIAL
                		? R.id.shuffle_mode_off
                		: R.id.shuffle_mode_on;
                menuItem = subMenu.findItem(playlistModeId);
                if (menuItem != null) {
                	menuItem.setChecked(true);
                }
            }
        }
        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int repeatModeId;
                switch (repeatMode) {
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
                menuItem = subMenu.findItem(repeatModeId);
                if (menuItem != null) {
                	menuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists only, re-reads the manager status. EXPANDED triggers a new
     * expansion, SAVED triggers a load with a one-day max age, and any other status does nothing.
     */
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable)
        {
            ActivityTracker.onRestart();
            PlaylistStatus status = Audio86872_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            } else
            {
                if (status == PlaylistStatus.SAVED)
                    requestLoad(86400000L);
            }
        }
    }

    /**
     * Keeps the list state for onResume, which applies it after the list has its data.
     */
    protected void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);
        listState = bundle.getParcelable("listState");
    }

    protected void onResume()
    {
        super.onResume();
        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    /**
     * Marks that a configuration change is retaining the instance; onPause clears the mark.
     */
    public Object onRetainNonConfigurationInstance()
    {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the keys that onCreate reads back, plus listState for onRestoreInstanceState.
     * GettingTrackInfo is written only when a fetch item exists, and the dialog scroll only while
     * the dialog shows.
     */
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        if (trackInfoItem != null)
        {
            bundle.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackTitle);
        bundle.putString("TrackInfoAlbum", trackAlbum);
        bundle.putString("TrackInfoArtist", trackArtist);
        bundle.putString("TrackInfoYear", trackYear);
        bundle.putString("TrackInfoShoutcast", trackShoutcast);
        bundle.putString("TrackInfoDescription", trackDescription);
        bundle.putBoolean("StartProgressWhenActionReady", progressPending);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * Reads the player type, binds the audio service once, and registers each of the three
     * receivers that is not yet registered, then refreshes the seek bar. onStop undoes the binding
     * and the registrations, so the receivers act only between onStart and onStop.
     */
    protected void onStart()
    {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), theme);
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindRequested)
        {
            bindRequested = true;
            Intent intent = new Intent("com.Garvalix.Maher.Al.Mueaqly.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.PLAYER_TYPE", 0);
            bindService(intent, serviceConnection, 1);
        }
        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.Garvalix.Maher.Al.Mueaqly.broadcast.STATE_CHANGED");
            filter.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.POSITION_CHANGED");
            filter.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.TRACK_CHANGED");
            filter.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Audio86872$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            setRingtoneReceiver = new Audio86872$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
            {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.Garvalix.Maher.Al.Mueaqly.Audio86872.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86872.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86872.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86872.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86872.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new Audio86872$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
            {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        updateSeekBar();
    }

    /**
     * Requests a playlist save unless the manager is already saving or expanding, and cancels
     * loadTask. It then unbinds, unregisters each receiver and nulls it so onStart registers fresh
     * ones. It also forgets the title view and seek bar so they are looked up again. Hiding the
     * refresh progress clears any deferred request as well.
     */
    protected void onStop()
    {
        super.onStop();
        if (playlistExpandable && !Audio86872_PlaylistManager.isSavingOrExpanding(this))
            savePlaylistRequest();
        if (loadTask != null)
        {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (serviceBound || bindRequested)
        {
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    protected void onUserLeaveHint()
    {
        if (audioService != null);
    }

}
