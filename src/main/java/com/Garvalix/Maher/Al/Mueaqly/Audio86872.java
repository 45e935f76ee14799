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

/**
 * List screen for one playlist. It binds AudioService between onStart and onStop and registers
 * three receivers over the same span. Loading, expanding and saving the playlist go through the
 * Audio86872_PlaylistManager service, whose results come back as broadcasts.
 */
public class Audio86872 extends SherlockListActivity implements View.OnClickListener {
    private static ThemeHelper themeHelper = new ThemeHelper();

    private static boolean initialized = true;

    int trackInfoScrollY;

    String trackTitle;

    String trackAlbum;

    String trackArtist;

    String trackYear;

    String trackShoutcast;

    String trackDescription;

    /**
     * Item whose info is being fetched for dialog 3. It is saved as "GettingTrackInfo", so a fetch
     * in progress is resumed after recreation.
     */
    AudioItem trackInfoItem;

    private View trackInfoView;

    TrackInfoTask infoTask;

    /**
     * True while track-info dialog 2 is on screen. It is saved with the instance state, as are the
     * trackXxx strings above.
     */
    boolean showingTrackInfo;

    /**
     * -1 means the theme is not loaded yet, and onCreate loads it then.
     */
    int theme;

    private BackgroundTask2 loadTask;

    private boolean playlistExpandable;

    boolean serviceReady;

    private Toast toast;
    Playlist playlist;
    String statusText;
    SeekBar seekBar;
    private TextView timeTotal;
    TextView timeCurrent;
    private TextView trackTitleView;
    /**
     * Added to every list position to get a playlist index, in both the click and the context-menu
     * handlers.
     */
    private int listOffset;
    PendingTask adapterRef;
    private PlayerType playerType;
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * serviceBound and bindRequested work together. bindRequested blocks a second bindService
     * before the connection reports back, and onStop clears both after unbinding.
     */
    boolean serviceBound;
    private boolean bindRequested;
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    private boolean shareProviderEnabled;
    boolean recreated;
    private boolean retainingInstance;
    private final Handler handler = new Handler();
    private ImageView backgroundView;
    private int rotation;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private Audio86872$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio86872$AudioServiceReceiver audioServiceReceiver;
    private Audio86872$SetRingtoneReceiver setRingtoneReceiver;
    private Parcelable listState;
    private MenuItem refreshItem;
    /**
     * Set when refresh progress is requested before the options menu exists. onCreateOptionsMenu
     * replays it, and it is saved as "StartProgressWhenActionReady".
     */
    private boolean progressPending;
    /**
     * When false, onCreateOptionsMenu removes the refresh item entirely.
     */
    private boolean needRefreshAction;
    /**
     * When true, updateAdapter may start track 0 once and then clears it.
     */
    boolean pendingScroll;
    private ServiceConnection serviceConnection;
    private ServiceConnection fallbackConnection;
    /**
     * Started when the player is paused and stopped on other states. After each stop, timeCurrent
     * is made visible again.
     */
    ProgressUpdater5 timeBlinker;
    boolean progressVisible;
    Runnable progressUpdater;

    /**
     * The connections are created once, so the same instance is passed to bindService and
     * unbindService.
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
     * Builds share text for one item. Title "A", no album, artist "B", year "1999" gives "A (B,
     * 1999)". If the item has a shareable URI "u", the result is "A (B, 1999) u". An item without
     * a title falls back to its URI, or to "" if that is empty too, and then nothing is appended.
     * The result is always passed through the listening_to format.
     */
    private String describeItem(AudioItem audioitem)
    {
        String s = "";
        if (audioitem != null)
        {
            s = audioitem.getTitle();
            if (s != null && s.length() > 0)
            {
                String s1 = audioitem.getAlbum();
                String s2 = audioitem.getArtist();
                String s6 = audioitem.getYear();
                boolean flag;
                boolean flag1;
                boolean flag2;
                if (s1 != null && s1.length() > 0)
                    flag = true;
                else
                    flag = false;
                if (s2 != null && s2.length() > 0)
                    flag1 = true;
                else
                    flag1 = false;
                if (s6 != null && s6.length() > 0)
                    flag2 = true;
                else
                    flag2 = false;
                // Parentheses are added only when at least one of album, artist or year is
                // non-empty. The fields keep that order, separated by ", ".
                if (flag || flag1 || flag2)
                {
                    s = (new StringBuilder()).append(s).append(" (").toString();
                    if (flag)
                    {
                        s = (new StringBuilder()).append(s).append(s1).toString();
                        if (flag1)
                        {
                            s = (new StringBuilder()).append(s).append(", ").append(s2).toString();
                            if (flag2)
                                s = (new StringBuilder()).append(s).append(", ").append(s6).toString();
                        } else
                        if (flag2)
                            s = (new StringBuilder()).append(s).append(", ").append(s6).toString();
                    } else
                    if (flag1)
                    {
                        s = (new StringBuilder()).append(s).append(s2).toString();
                        if (flag2)
                            s = (new StringBuilder()).append(s).append(", ").append(s6).toString();
                    } else
                    {
                        s = (new StringBuilder()).append(s).append(s6).toString();
                    }
                    s = (new StringBuilder()).append(s).append(")").toString();
                }
                if (audioitem.showsUri())
                {
                    if (s.length() > 0)
                        s = (new StringBuilder()).append(s).append(" ").toString();
                    String s3 = audioitem.getUri();
                    s = (new StringBuilder()).append(s).append(s3).toString();
                }
            } else
            {
                String s4 = audioitem.getUri();
                if (s4 != null && s4.length() > 0)
                {
                    String s5 = audioitem.getUri();
                    s = s5;
                } else
                {
                    String s7 = "";
                    s = s7;
                }
            }
        }
        return getString(R.string.listening_to, new Object[] {
            s
        });
    }

    /**
     * Share text comes from the first source that has something. First the service's now-playing
     * text plus its shareable URI, then the playlist's current item, then the app title. The
     * result is always a text/plain ACTION_SEND intent.
     */
    private Intent createShareIntent()
    {
        String s = "";
        if (audioService != null && audioService.isPrepared())
        {
            String s6 = audioService.getNowPlayingText();
            // The no_track placeholder is excluded, so it never ends up in the shared text.
            if (s6 != null && s6.length() > 0 && !s6.equals(getString(R.string.no_track)))
                s = getString(R.string.listening_to, new Object[] {
                    s6
                });
            AudioItem audioitem = audioService.getCurrentItem();
            if (audioitem != null && audioitem.showsUri())
            {
                if (s.length() > 0)
                    s = (new StringBuilder()).append(s).append(" ").toString();
                String s7 = audioitem.getUri();
                s = (new StringBuilder()).append(s).append(s7).toString();
            }
        } else
        if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            s = describeItem(playlist.getCurrentItem());
        }
        String s1;
        if (s.length() == 0)
        {
            s1 = getString(R.string.listening_to, new Object[] {
                ActionBarHelper.getTitle(this, theme)
            });
        } else
        {
            s1 = s;
        }
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", s1);
        return intent;
    }

    /**
     * Stores the first visible row and its top offset in pixels, which updateAdapter feeds to
     * setSelectionFromTop. It also stores the player state and current track when a playlist
     * exists.
     */
    private void savePosition()
    {
        int i = getListView().getFirstVisiblePosition();
        int j;
        // An empty list has no child 0, so the offset falls back to 0.
        if (getListView().getChildAt(0) == null)
            j = 0;
        else
            j = getListView().getChildAt(0).getTop();
        SharedPreferences sharedpreferences = getPreferences(0);
        if (sharedpreferences != null)
        {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", i);
                editor.putInt("listTop", j);
                if (playlist != null)
                {
                    String s = playlist.getPlayerState().name();
                    editor.putString("playerState", s);
                    int k = playlist.getCurrentIndex();
                    editor.putInt("currentTrack", k);
                }
                // commit writes synchronously, so the values are stored before onPause returns.
                editor.commit();
            }
        }
    }

    /**
     * If the menu item does not exist yet, only the request is remembered.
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
     * True only when the service is bound and its playlist matches this activity's. The seek bar,
     * play/pause and prev/next all depend on this.
     */
    final boolean isPlayingPlaylist()
    {
        boolean flag;
        if (audioService != null && playlist != null)
            flag = playlist.matches(audioService.getPlaylist());
        else
            flag = false;
        return flag;
    }

    /**
     * False when the cache service is unbound or the URI is null or empty. Otherwise the answer
     * depends on whether the cache file exists on disk.
     */
    boolean isCached(String s)
    {
        return audioCacheService != null && s != null && s.length() > 0
                && (new File(audioCacheService.getFilePath(s))).exists();
    }

    /**
     * The playlist is built without track resources here; the resource array ids travel in the
     * intent instead. The result arrives as PLAYLIST_EXPANDED. Because SAVE_AFTER_EXPANDING is
     * true, the manager also saves after expanding.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.Garvalix.Maher.Al.Mueaqly.Audio86872.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio86872_PlaylistManager.class);
        Playlist playlist1 = (new PlaylistExpander(this)).setUri("Audio86872/playlist_515306_530702_86872").setBuildMode(PlaylistBuildMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        if (playlist1 != null)
        {
            // The manager hands playlists over through a static holder, as the receiver's
            // getCurrentPlaylist shows. So the playlist is set before the service is started.
            Audio86872_PlaylistManager.setCurrentPlaylist(playlist1);
            intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILES_RES_ID", R.array.Audio86872_track_files);
            intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio86872_track_titles);
            intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio86872_track_descriptions);
            intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio86872_track_types);
            // This file name must be the same in the expand, save and load requests, because load
            // reads what save wrote.
            intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", "Audio86872_playlist.json");
            intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else
        {
            // If the build fails, the adapter is refreshed with the existing playlist so the list
            // still shows.
            Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
            ListView listview = getListView();
            updateAdapter(listview);
        }
    }

    final void savePlaylistRequest()
    {
        Intent intent = new Intent("com.Garvalix.Maher.Al.Mueaqly.Audio86872.PlaylistManager.action.SAVE", null, this, Audio86872_PlaylistManager.class);
        intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", "Audio86872_playlist.json");
        Audio86872_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * l is the MAX_AGE_MILLISECS passed to the manager. onCreate and onRestart pass 0 or 86400000
     * (24 hours). The outcome comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void requestLoad(long l)
    {
        Intent intent = new Intent("com.Garvalix.Maher.Al.Mueaqly.Audio86872.PlaylistManager.action.LOAD", null, this, Audio86872_PlaylistManager.class);
        intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", "Audio86872_playlist.json");
        intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.MAX_AGE_MILLISECS", l);
        startService(intent);
    }

    /**
     * The adapter is created on first use. Later calls only swap its playlist, so the ListView
     * keeps its adapter instance.
     */
    void updateAdapter(ListView listview)
    {
        if (listview != null)
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio86872));
            } else
            {
                PlaylistAdapter playlistadapter = (PlaylistAdapter)getListAdapter();
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            // Restores the scroll position written by savePosition. It defaults to row 0, offset
            // 0.
            SharedPreferences sharedpreferences = getPreferences(0);
            if (sharedpreferences != null)
            {
                int i = sharedpreferences.getInt("listIndex", 0);
                int j = sharedpreferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(i, j);
            }
            if (pendingScroll && playlist != null && audioService != null)
            {
                boolean flag = playlist.matches(audioService.getPlaylist());
                // Reads as isStopped() || (isPaused() && !flag). So track 0 starts when the
                // service is stopped, or when it is paused on a different playlist.
                if (audioService.isStopped() || audioService.isPaused() && !flag)
                    playTrack(0);
                pendingScroll = false;
            }
        }
    }

    /**
     * Hands playlist1 to the service while keeping the service's current track and player state.
     * If the service holds some other playlist than playlist1 (by id), the method returns
     * and leaves the service alone.
     */
    void audio86872_setAudioService(Playlist playlist1)
    {
        if (audioService != null && playlist1 != null)
        {
            Playlist playlist2 = audioService.getPlaylist();
            if (playlist2 != null)
            {
                Playlist.checkState();
                // When the service holds the same playlist as playlist1 (same id), its current track
                // is synced into playlist1; when it holds only the field playlist, only the state is copied.
                if (!playlist2.isSamePlaylist(playlist) || playlist2.isSamePlaylist(playlist1))
                {
                    if (!playlist2.isSamePlaylist(playlist1))
                        return;
                    int j = playlist2.getCurrentIndex();
                    // The service playlist's index is trusted only if it still points at the
                    // service's current item. Otherwise the item is searched in playlist1, first
                    // by item and then by URI.
                    if (j == -1 || !AudioItem.isSame(playlist2.getItem(j), audioService.getCurrentItem()))
                    {
                        AudioItem audioitem2 = audioService.getCurrentItem();
                        if (audioitem2 != null)
                        {
                            j = playlist1.indexOf(audioitem2);
                            if (j == -1)
                                j = playlist1.indexOfUri(audioitem2.getUri());
                        } else
                        {
                            j = -1;
                        }
                    }
                    // An index of -1, or any other invalid index, leaves playlist1's current index
                    // unchanged.
                    if (playlist1.isValidIndex(j))
                        playlist1.setCurrentIndex(j);
                }
                playlist1.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(playlist1);
            audioService.refresh();
        }
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, then stores it
     * under PLAYLIST_MODE. A toast is shown only for a non-empty message, and the options menu
     * passes null.
     */
    private void setPlaylistMode(PlayOrder playlistmode, String s)
    {
        if (playlist != null)
        {
            playlist.setPlayOrder(playlistmode);
            if (playlistmode == PlayOrder.SHUFFLE)
                playlist.shuffle();
        }
        Playlist playlist1;
        if (audioService != null)
            playlist1 = audioService.getPlaylist();
        else
            playlist1 = null;
        if (playlist1 != null)
        {
            playlist1.setPlayOrder(playlistmode);
            if (playlistmode == PlayOrder.SHUFFLE)
            {
                boolean flag;
                if (playlist != null)
                    flag = !playlist1.hasSameOrder(playlist);
                else
                    flag = true;
                if (flag)
                    playlist1.shuffle();
            }
        }
        updateShuffleIcon(playlistmode);
        SharedPreferences sharedpreferences = getSharedPreferences("com.Garvalix.Maher.Al.Mueaqly.AudioActivity", 0);
        if (sharedpreferences != null)
        {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null)
            {
                String s1 = playlistmode.name();
                editor.putString("PLAYLIST_MODE", s1);
                editor.commit();
            }
        }
        if (s != null && s.length() > 0)
            showToast(s);
    }

    /**
     * i is a playlist index and j a RingtoneManager type. The checks run in order: external
     * storage mounted, playlist present, item present, not a live stream, and a phone service for
     * TYPE_RINGTONE. SetRingtoneService does the actual work.
     */
    private void setRingtone(int i, int j)
    {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem audioitem = null;
                if (playlist.isValidIndex(i))
                    audioitem = playlist.getItem(i);
                if (audioitem != null) {
                    if (audioitem.getType().isLiveStream())
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(j)), Toast.LENGTH_LONG).show();
                    else if (!hasPhoneService() && j == RingtoneManager.TYPE_RINGTONE)
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra(
                                "com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.AUDIO_ITEM", audioitem);
                        intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra(
                                "com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.RINGTONE_TYPE", j);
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
                        getRingtoneTypeName(j)
                    }), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The seek bar is looked up on every call because onStop nulls it. It stays disabled unless
     * the service is playing this activity's playlist.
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
                    // trackTitleView is null after playTrack or onStop. That is when the title is
                    // refreshed from the service.
                    if (trackTitleView == null)
                        setTrackTitle(audioService.getNowPlayingText());
                    int i = audioService.getPosition();
                    // -1 from getPosition or getDuration means unknown and is shown as "0:00".
                    if (i != -1)
                    {
                        seekBar.setProgress(i);
                        setCurrentTime(TimeFormatter.format(i));
                    } else
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int j = audioService.getDuration();
                    if (j != -1)
                        setTotalTime(TimeFormatter.format(j));
                    else
                        setTotalTime("0:00");
                    // While playing, progressUpdater is posted to run after 1000 ms.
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
     * PHONE_TYPE_NONE is 0. A null TelephonyManager counts as having phone service.
     */
    private boolean hasPhoneService()
    {
        TelephonyManager telephonymanager = (TelephonyManager)getSystemService("phone");
        boolean flag;
        if (telephonymanager != null && telephonymanager.getPhoneType() == 0)
            flag = false;
        else
            flag = true;
        return flag;
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only while playing this activity's
     * playlist.
     */
    void updatePlayPause(boolean flag)
    {
        boolean flag1;
        if (flag && isPlayingPlaylist())
            flag1 = true;
        else
            flag1 = false;
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
            if (flag1)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
            if (flag1)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
    }

    /**
     * 1, 2 and 4 are RingtoneManager's TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM. Any other
     * type throws IllegalArgumentException, so callers may only pass those three.
     */
    private String getRingtoneTypeName(int i)
    {
        String s;
        switch (i)
        {
            case 1: // '\001'
                s = getString(R.string.ringtone);
                break;

            case 2: // '\002'
                s = getString(R.string.notification_sound);
                break;

            case 4: // '\004'
                s = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException((new StringBuilder()).append("Invalid type: ").append(i).toString());
        }
        return s;
    }

    void setCurrentTime(String s)
    {
        if (timeCurrent == null)
            timeCurrent = (TextView)findViewById(R.id.time_current);
        if (timeCurrent != null)
            timeCurrent.setText(s);
    }

    private void setTotalTime(String s)
    {
        if (timeTotal == null)
            timeTotal = (TextView)findViewById(R.id.time_total);
        if (timeTotal != null)
            timeTotal.setText(s);
    }

    /**
     * statusText is stored even when the view is missing, so it is still saved as "StatusText".
     */
    final void setTrackTitle(String s)
    {
        statusText = s;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(s);
    }

    /**
     * Clears the pending flag too, so a later menu creation does not bring the progress back.
     */
    final void hideRefreshProgress()
    {
        if (refreshItem != null)
            refreshItem.setActionView(null);
        progressPending = false;
    }

    void updateRepeatIcon(RepeatMode repeatmode)
    {
        ImageView imageview = (ImageView)findViewById(R.id.indicator_repeat);
        if (imageview != null)
            switch (repeatmode)
            {
                default:
                    imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;

                case OFF:
                    imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;

                case ONE_TRACK:
                    imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;

                case ALL_TRACKS:
                    imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
            }
    }

    void updateShuffleIcon(PlayOrder playlistmode)
    {
        ImageView imageview = (ImageView)findViewById(R.id.indicator_shuffle);
        if (imageview != null)
            switch (playlistmode)
            {
                default:
                    imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;

                case SEQUENTIAL:
                    imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;

                case SHUFFLE:
                    imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
            }
    }

    /**
     * The stored preference wins and defaults to SEQUENTIAL. valueOf throws
     * IllegalArgumentException for an unknown stored name. The playlist and service fallbacks are
     * reached only when the preferences object is null.
     */
    final PlayOrder getPlaylistMode()
    {
        PlayOrder playlistmode = null;
        SharedPreferences sharedpreferences = getSharedPreferences("com.Garvalix.Maher.Al.Mueaqly.AudioActivity", 0);
        if (sharedpreferences != null)
        {
            String s = sharedpreferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
            playlistmode = PlayOrder.valueOf(s);
        }
        if (playlistmode == null)
            if (playlist != null)
                playlistmode = playlist.getPlayOrder();
            else
            if (audioService != null)
                playlistmode = audioService.getPlayOrder();
            else
                playlistmode = PlayOrder.SEQUENTIAL;
        return playlistmode;
    }

    /**
     * Applies the mode to the service and the playlist, updates the icon and stores it under
     * REPEAT_MODE. A toast is shown only for a non-empty message.
     */
    private void setRepeatMode(RepeatMode repeatmode, String s)
    {
        if (audioService != null)
            audioService.setRepeatMode(repeatmode);
        if (playlist != null)
            playlist.setRepeatMode(repeatmode);
        updateRepeatIcon(repeatmode);
        SharedPreferences sharedpreferences = getSharedPreferences("com.Garvalix.Maher.Al.Mueaqly.AudioActivity", 0);
        if (sharedpreferences != null)
        {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null)
            {
                String s1 = repeatmode.name();
                editor.putString("REPEAT_MODE", s1);
                editor.commit();
            }
        }
        if (s != null && s.length() > 0)
            showToast(s);
    }

    /**
     * Same lookup order as getPlaylistMode, with OFF as the stored default.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode repeatmode = null;
        SharedPreferences sharedpreferences = getSharedPreferences("com.Garvalix.Maher.Al.Mueaqly.AudioActivity", 0);
        if (sharedpreferences != null)
        {
            String s = sharedpreferences.getString("REPEAT_MODE", RepeatMode.OFF.name());
            repeatmode = RepeatMode.valueOf(s);
        }
        if (repeatmode == null)
            if (playlist != null)
                repeatmode = playlist.getRepeatMode();
            else
            if (audioService != null)
                repeatmode = audioService.getRepeatMode();
            else
                repeatmode = RepeatMode.OFF;
        return repeatmode;
    }

    /**
     * One Toast is reused, so rapid changes replace its text instead of queueing new toasts.
     */
    private void showToast(String s)
    {
        if (s != null && s.length() > 0)
        {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null)
            {
                toast.setText(s);
                toast.show();
            }
        }
    }

    /**
     * The playlist index is set before the service receives the playlist and saves state. The play
     * intent then carries the same index. If the service is not bound, the play intent is also
     * used to bind it.
     */
    void playTrack(int i)
    {
        if (playlist != null)
            playlist.setCurrentIndex(i);
        if ((AudioItem)getListAdapter().getItem(i) != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.TRACK_INDEX", i);
            startService(intent);
            // Nulling the cached title view makes updateSeekBar refresh the title from the
            // service.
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
     * Play sends the current index, or 0 without a playlist. Prev and next go through the service
     * only when it plays this playlist. Otherwise they just move the local playlist cursor and
     * refresh the rows.
     */
    public void onClick(View view)
    {
        if (view != null)
        {
            int i = view.getId();
            if (i == R.id.play)
            {
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int j;
                    if (playlist != null)
                        j = playlist.getCurrentIndex();
                    else
                        j = 0;
                    intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.TRACK_INDEX", j);
                    intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else
            if (i == R.id.pause)
            {
                if (audioService != null)
                {
                    Intent intent1 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent1);
                }
            } else
            if (i == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent intent2 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent2);
                }
            } else
            if (i == R.id.prev)
            {
                if (isPlayingPlaylist())
                {
                    String s = audioService.getPreviousAction();
                    Intent intent3 = new Intent(s, null, this, audioService.getClass());
                    startService(intent3);
                } else
                if (playlist != null)
                {
                    playlist.previous();
                    BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
                    if (baseadapter != null)
                        baseadapter.notifyDataSetChanged();
                } else
                {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else
            if (i == R.id.next)
            {
                if (isPlayingPlaylist())
                {
                    String s1 = audioService.getNextAction();
                    Intent intent4 = new Intent(s1, null, this, audioService.getClass());
                    startService(intent4);
                } else
                if (playlist != null)
                {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter baseadapter1 = (BaseAdapter)getListAdapter();
                    if (baseadapter1 != null)
                        baseadapter1.notifyDataSetChanged();
                } else
                {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else
            if (i == R.id.indicator_shuffle_box)
            {
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            } else
            if (i == R.id.indicator_repeat_box)
            {
                RepeatMode repeatmode = getRepeatMode();
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
                switch (repeatmode)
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
     * The item id is the raw list position; listOffset turns it into a playlist index. An id of
     * -1, group 5 and unknown groups go to super. Every other group returns true whether or not
     * its action ran.
     */
    public boolean onContextItemSelected(android.view.MenuItem menuitem)
    {
        boolean flag;
        int i = menuitem.getItemId();
        if (i != -1)
        {
            int j = i + listOffset;
            switch (menuitem.getGroupId())
            {
                case 5: // '\005'
                default:
                    return super.onContextItemSelected(menuitem);

                case 1: // '\001'
                    if (ringtoneEnabled)
                        setRingtone(j, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2: // '\002'
                    if (notificationEnabled)
                        setRingtone(j, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3: // '\003'
                    if (alarmEnabled)
                        setRingtone(j, RingtoneManager.TYPE_ALARM);
                    break;

                case 4: // '\004'
                    if (shareEnabled)
                    {
                        Intent intent = null;
                        if (playlist != null)
                        {
                            AudioItem audioitem1 = playlist.getItem(j);
                            if (audioitem1 != null)
                            {
                                String s1 = describeItem(audioitem1);
                                String s2 = s1;
                                if (s2.length() == 0)
                                    s2 = getString(R.string.listening_to, new Object[] {
                                        ActionBarHelper.getTitle(this, theme)
                                    });
                                String s3 = s2;
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", s3);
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
                        AudioItem audioitem = playlist.getItem(j);
                        if (audioitem != null)
                        {
                            // Track info is fetched once dialog 3 is shown; onPrepareDialog starts
                            // the task.
                            audioitem.getType().isLiveStream();
                            trackInfoItem = audioitem;
                            showDialog(3);
                        }
                    }
                    break;

                case 11: // '\013'
                    if (playlist != null)
                    {
                        AudioItem audioitem2 = playlist.getItem(j);
                        if (audioitem2 == null)
                            break;
                        // Live streams and non-downloadable items are skipped. Without a bound
                        // cache service, a DOWNLOAD intent starts AudioCacheService instead, with
                        // AUTOPLAY true here and false in group 12.
                        if (audioitem2.isDownloadable() && !audioitem2.getType().isLiveStream())
                            if (audioCacheService != null)
                            {
                                AudioCacheService audiocacheservice1 = audioCacheService;
                                String s5 = audioitem2.getUri();
                                audiocacheservice1.download(s5, false, true);
                            } else
                            {
                                Intent intent1 = new Intent("com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                String s6 = "com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI";
                                String s7 = audioitem2.getUri();
                                intent1.putExtra(s6, s7);
                                intent1.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.AUTOPLAY", true);
                                startService(intent1);
                            }
                    }
                    break;

                case 12: // '\f'
                    if (playlist != null)
                    {
                        AudioItem audioitem3 = playlist.getItem(j);
                        if (audioitem3 == null)
                            break;
                        if (audioitem3.isDownloadable() && !audioitem3.getType().isLiveStream())
                        {
                            if (audioCacheService != null)
                            {
                                AudioCacheService audiocacheservice = audioCacheService;
                                String s4 = audioitem3.getUri();
                                audiocacheservice.download(s4, false, false);
                            } else
                            {
                                Intent intent2 = new Intent("com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                String s = "com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI";
                                String s2 = audioitem3.getUri();
                                intent2.putExtra(s, s2);
                                intent2.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.AUTOPLAY", false);
                                startService(intent2);
                            }
                        }
                    }
                    break;

                case 13: // '\r'
                    if (playlist != null && audioCacheService != null)
                    {
                        AudioItem audioitem4 = playlist.getItem(j);
                        if (audioitem4 != null)
                        {
                            AudioCacheService audiocacheservice2 = audioCacheService;
                            String s8 = audioitem4.getUri();
                            audiocacheservice2.cancelDownload(s8);
                        }
                    }
                    break;

                case 14: // '\016'
                    playTrack(j);
                    break;

                case 15: // '\017'
                    playTrack(j);
                    break;

                case 16: // '\020'
                    if (audioService != null && playlist != null)
                    {
                        boolean flag1 = playlist.matches(audioService.getPlaylist());
                        // Pause and stop in groups 16 and 17 act only when the service plays this
                        // playlist and j is its current track.
                        if (flag1)
                        {
                            boolean flag2 = playlist.isCurrentIndex(j);
                            if (flag2)
                            {
                                audioService.refresh();
                                audioService.setAutoPlay(false);
                                String s9 = audioService.getPauseAction();
                                Intent intent3 = new Intent(s9, null, this, audioService.getClass());
                                startService(intent3);
                            }
                        }
                    }
                    break;

                case 17: // '\021'
                    if (audioService != null && playlist != null)
                    {
                        boolean flag3 = playlist.matches(audioService.getPlaylist());
                        if (flag3)
                        {
                            boolean flag4 = playlist.isCurrentIndex(j);
                            if (flag4)
                            {
                                audioService.refresh();
                                audioService.setAutoPlay(false);
                                String s10 = audioService.getStopAction();
                                Intent intent4 = new Intent(s10, null, this, audioService.getClass());
                                startService(intent4);
                            }
                        }
                    }
                    break;

                case 18: // '\022'
                    if (audioService != null && playlist != null)
                    {
                        boolean flag5 = playlist.matches(audioService.getPlaylist());
                        boolean flag6 = false;
                        // For the current track, the service also seeks to 0. The cached progress
                        // is reset in either case when the cache service is bound. Rows are
                        // refreshed only when something changed.
                        if (flag5 && playlist.isCurrentIndex(j))
                        {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null)
                            {
                                AudioCacheService audiocacheservice3 = audioCacheService;
                                String s11 = playlist.getItemUri(j);
                                audiocacheservice3.setProgress(s11, 0);
                            }
                            flag6 = true;
                        } else
                        if (audioCacheService != null)
                        {
                            AudioCacheService audiocacheservice4 = audioCacheService;
                            String s12 = playlist.getItemUri(j);
                            audiocacheservice4.setProgress(s12, 0);
                            flag6 = true;
                        }
                        if (flag6)
                        {
                            BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
                            if (baseadapter != null)
                                baseadapter.notifyDataSetChanged();
                        }
                    }
                    break;

                case 19: // '\023'
                    if (playlist != null)
                    {
                        AudioItem audioitem5 = playlist.getItem(j);
                        if (audioitem5 != null)
                            if (audioCacheService != null)
                            {
                                AudioCacheService audiocacheservice5 = audioCacheService;
                                String s13 = audioitem5.getUri();
                                audiocacheservice5.deleteAudio(s13);
                            } else
                            {
                                Intent intent5 = new Intent("com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                String s14 = "com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI";
                                String s15 = audioitem5.getUri();
                                intent5.putExtra(s14, s15);
                                startService(intent5);
                            }
                    }
                    break;
            }
            flag = true;
        } else
        {
            flag = super.onContextItemSelected(menuitem);
        }
        return flag;
    }

    /**
     * The music-controls stub is inflated before the buttons are looked up, so findViewById can
     * reach them.
     */
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        ViewStub viewstub = (ViewStub)findViewById(R.id.music_controls);
        if (viewstub != null)
        {
            viewstub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated view keeps its own layout id.
            viewstub.setInflatedId(-1);
            View view = viewstub.inflate();
            if (view == null)
            {
                viewstub.setVisibility(View.GONE);
            } else
            {
                TextView textview = (TextView)view.findViewById(R.id.track_title);
                if (textview != null)
                    try
                    {
                        String s = "#bebebe";
                        String s1 = s;
                        int i = ColorParser.parse(s1);
                        int j = i;
                        textview.setTextColor(j);
                    }
                    catch (IllegalArgumentException _ex) { }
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
        ImageButton imagebutton = (ImageButton)findViewById(R.id.prev);
        if (imagebutton != null)
            imagebutton.setOnClickListener(this);
        ImageButton imagebutton1 = (ImageButton)findViewById(R.id.next);
        if (imagebutton1 != null)
            imagebutton1.setOnClickListener(this);
        View view1 = findViewById(R.id.indicator_shuffle_box);
        if (view1 != null)
            view1.setOnClickListener(this);
        View view2 = findViewById(R.id.indicator_repeat_box);
        if (view2 != null)
            view2.setOnClickListener(this);
        if (theme == -1)
            theme = ActionBarHelper.getThemeId(this);
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null)
        {
            ActionBarHelper.setup(actionbar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
            int k = theme;
            ActionBarHelper.applyTheme(this, actionbar, k);
        }
        ListView listview = getListView();
        registerForContextMenu(listview);
        View view3 = findViewById(R.id.background_frosting);
        if (view3 != null)
        {
            view3.setBackgroundColor(2134061875);
        }
        boolean flag = false;
        if (bundle != null)
        {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            // flag is true when a track-info fetch or the info dialog was active before
            // recreation.
            if (trackInfoItem != null)
                flag = true;
            else
                flag = showingTrackInfo;
            String s3 = bundle.getString("TrackInfoTitle");
            trackTitle = s3;
            String s4 = bundle.getString("TrackInfoAlbum");
            trackAlbum = s4;
            String s5 = bundle.getString("TrackInfoArtist");
            trackArtist = s5;
            String s6 = bundle.getString("TrackInfoYear");
            trackYear = s6;
            String s7 = bundle.getString("TrackInfoShoutcast");
            trackShoutcast = s7;
            String s8 = bundle.getString("TrackInfoDescription");
            trackDescription = s8;
            int k1 = bundle.getInt("TrackInfoScrollY", 0);
            trackInfoScrollY = k1;
            String s9 = bundle.getString("StatusText");
            statusText = s9;
            if (statusText != null)
                setTrackTitle(statusText);
            boolean flag1 = bundle.getBoolean("StartProgressWhenActionReady");
            progressPending = flag1;
            boolean flag2 = bundle.getBoolean("NeedRefreshAction");
            needRefreshAction = flag2;
            boolean flag3 = bundle.getBoolean("PlaylistIsExpandable");
            playlistExpandable = flag3;
        }
        pendingScroll = false;
        // If the manager is not busy, an expandable playlist is loaded from its saved JSON. The
        // max age is 0 while restoring track info and 86400000 (24 hours) otherwise. A
        // non-expandable playlist is built directly from the resource arrays.
        if (!Audio86872_PlaylistManager.isLoadingOrExpanding(this))
        {
            boolean flag4 = Playlist.isExpandable(this, R.array.Audio86872_track_types, R.array.Audio86872_track_files);
            playlistExpandable = flag4;
            if (playlistExpandable)
            {
                needRefreshAction = true;
                long l1;
                boolean flag5;
                if (showingTrackInfo)
                    flag5 = true;
                else
                    flag5 = flag;
                if (!flag5)
                {
                    l1 = 86400000L;
                } else
                {
                    long l2 = 0L;
                    l1 = l2;
                }
                requestLoad(l1);
            } else
            {
                PlaylistExpander builder1 = new PlaylistExpander(this);
                PlaylistExpander builder2 = builder1;
                Playlist playlist1 = builder2.setUri("Audio86872/playlist_515306_530702_86872").setResources(this, R.array.Audio86872_track_files, R.array.Audio86872_track_titles, R.array.Audio86872_track_descriptions, R.array.Audio86872_track_types).setBuildMode(PlaylistBuildMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
                playlist = playlist1;
                updateAdapter(listview);
            }
        } else
        {
            // If the manager is already busy, expandability is recomputed only on a fresh start,
            // because the bundle already carries it.
            if (bundle == null)
            {
                int i1 = R.array.Audio86872_track_types;
                int j1 = R.array.Audio86872_track_files;
                boolean flag6 = Playlist.isExpandable(this, i1, j1);
                playlistExpandable = flag6;
                boolean flag7 = playlistExpandable;
                needRefreshAction = flag7;
            }
            if (Audio86872_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }
        // 3 is AudioManager.STREAM_MUSIC, so the volume keys change media volume on this screen.
        setVolumeControlStream(3);
        LinearLayout linearlayout = (LinearLayout)findViewById(R.id.contentLayout);
        ActivityTracker.onCreate(this, linearlayout);
        ScreenHelper.init(this);
        Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
        if (display != null)
        {
            int l3 = display.getRotation();
            rotation = l3;
        }
    }

    protected void onActivityResult(int i, int j, Intent intent)
    {
        super.onActivityResult(i, j, intent);
    }

    public void onBackPressed()
    {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Menu item ids are raw list positions. onContextItemSelected adds listOffset back. The
     * ringtone entry is offered only on devices with a phone service.
     */
    public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo)contextmenuinfo;
        int i = adaptercontextmenuinfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(i))
        {
            AudioItem audioitem = playlist.getItem(i);
            if (audioitem != null)
            {
                String s = audioitem.getTitle();
                contextmenu.setHeaderTitle(s);
                contextmenu.add(6, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_track_info);
            } else
            {
                contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasPhoneService())
                contextmenu.add(1, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_ringtone);
            if (notificationEnabled)
                contextmenu.add(2, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmEnabled)
                contextmenu.add(3, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_alarm_sound);
            if (shareEnabled)
                contextmenu.add(4, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Dialog 0 is About, 2 is track info and 3 is the fetch progress. Dialog 2's view is kept in
     * trackInfoView so onPrepareDialog and onSaveInstanceState can reach it.
     */
    protected Dialog onCreateDialog(int i)
    {
        Dialog dialog;
        switch (i)
        {
            default:
                dialog = super.onCreateDialog(i);
                break;

            case 0: // '\0'
                dialog = AboutDialogFactory.create(this);
                break;

            case 2: // '\002'
                LayoutInflater layoutinflater = LayoutInflater.from(this);
                View view = layoutinflater.inflate(R.layout.audio_track_info, null);
                trackInfoView = view;
                AlertDialog.Builder builder = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title);
                View view1 = trackInfoView;
                AlertDialog.Builder builder1 = builder.setView(view1);
                TrackInfoDismissListener onclicklistener = new TrackInfoDismissListener(this);
                AlertDialog.Builder builder2 = builder1.setPositiveButton(android.R.string.ok, onclicklistener);
                TrackInfoCancelListener cancelListener = new TrackInfoCancelListener(this);
                AlertDialog.Builder builder3 = builder2.setOnCancelListener(cancelListener);
                dialog = builder3.create();
                break;

            case 3: // '\003'
                ProgressDialog progressdialog = new ProgressDialog(this);
                dialog = progressdialog;
                String s = getString(R.string.getting_track_info);
                progressdialog.setMessage(s);
                progressdialog.setIndeterminate(true);
                ProgressCancelListener2 progressCancelListener = new ProgressCancelListener2(this);
                progressdialog.setOnCancelListener(progressCancelListener);
                break;
        }
        return dialog;
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuinflater = getSupportMenuInflater();
        menuinflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share intent is built when the menu is created, from the playback state at that
        // moment.
        if (shareProviderEnabled)
        {
            MenuItem menuitem = menu.findItem(R.id.share);
            if (menuitem != null)
            {
                ShareActionProvider shareactionprovider = (ShareActionProvider)menuitem.getActionProvider();
                if (shareactionprovider != null)
                {
                    shareactionprovider.setShareHistoryFileName("share_history.xml");
                    Intent intent = createShareIntent();
                    shareactionprovider.setShareIntent(intent);
                }
            }
        } else
        {
            menu.removeItem(R.id.share);
        }
        menuinflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item exists only now, so a progress request made earlier is applied here.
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
     * The info task is cancelled because its callback holds this activity. The background
     * drawables are cleared before the view reference is dropped.
     */
    protected void onDestroy()
    {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService audioservice = audioService;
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

    protected void onListItemClick(ListView listview, View view, int i, long l)
    {
        int j = i + listOffset;
        // Negative indices are ignored, but super still receives the click.
        if (j >= 0)
            playTrack(j);
        super.onListItemClick(listview, view, i, l);
    }

    /**
     * Returning false passes the item on to ActionBarHelper.handleOptionsItem and then to super.
     * The shuffle items always do that, and the repeat items do it when there is no playlist.
     */
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        boolean flag;
        switch (menuitem.getItemId()) {

            case R.id.stop:
                if (audioService != null) {
                    AudioService audioservice2 = audioService;
                    String s = audioservice2.getStopAction();
                    Intent intent2 = new Intent(s, null, this, audioservice2.getClass());
                    startService(intent2);
                }
                flag = true;
                break;

            case R.id.refresh:
                savePosition();
                expandPlaylist();
                flag = true;
                break;

            case R.id.share:
                Intent intent = createShareIntent();
                startActivity(intent);
                flag = true;
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                flag = false;
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                flag = false;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    flag = true;
                } else {
                    flag = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    flag = true;
                } else {
                    flag = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    flag = true;
                } else {
                    flag = false;
                }
                break;

            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService audioservice = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, 1).show();
                flag = true;
                break;

            default:
                flag = false;
                break;
        }
        return flag || ActionBarHelper.handleOptionsItem(this, menuitem) || super.onOptionsItemSelected(menuitem);
    }

    protected void onPause()
    {
        ActivityTracker.onPause(this);
        super.onPause();
        // The list position is saved on every pause, which is where updateAdapter reads it from.
        savePosition();
        retainingInstance = false;
    }

    /**
     * Dialog 3 starts the fetch that matches the item. A live stream uses LiveStreamTask on its
     * URI. An asset uses MetadataLoaderTask on a descriptor. Anything else uses FileTrackInfoTask.
     */
    protected void onPrepareDialog(int i, Dialog dialog)
    {
        super.onPrepareDialog(i, dialog);
        if (i != 2) {
        	if (i == 3) {
                AudioItem audioItem = trackInfoItem;

        		if (audioItem == null) {
        			// Failure handlers are posted, so they run after onPrepareDialog returns.
        			if (handler != null)
        				handler.post(new TrackInfoErrorRunnable(this));
        		} else {
        			trackInfoItem = audioItem;
        			if (audioItem.getType().isLiveStream()) {
        				StreamInfoDialogListener streamCallback = new StreamInfoDialogListener(this, audioItem);
                        LiveStreamTask streamTask = new LiveStreamTask(streamCallback);
                        infoTask = streamTask;
                        String s1 = audioItem.getUri();
                        String as1[] = new String[1];
                        String s2 = s1;
                        as1[0] = s2;
                        streamTask.execute(as1);

        			} else {
        				TrackInfoLoadedListener fileCallback = new TrackInfoLoadedListener(this, audioItem);
        				if (audioItem.isAsset()) {
        					MetadataLoaderTask assetTask = new MetadataLoaderTask(fileCallback);
                            infoTask = assetTask;
                            try {
                                String s = audioItem.getUri();
                                String s3 = playlist != null ? playlist.getFolder() : null;
                                String s4 = s;
                                // Folder "f" and URI "a.mp3" give "f/a.mp3". A null or empty
                                // folder leaves the URI unchanged.
                                if (s3 != null && !"".equals(s3)) {
                                	s4 = (new StringBuilder()).append(s3).append("/").append(s).toString();
                                }
                                AssetFileDescriptor aassetfiledescriptor[] = new AssetFileDescriptor[1];
                            	aassetfiledescriptor[0] = getAssets().openFd(s4);
                            	assetTask.execute(aassetfiledescriptor);
                            }
                            catch (IOException ioexception) {
        				        // A failed open clears the task and the item, so nothing stale is
        				        // saved as "GettingTrackInfo".
        				        ioexception.printStackTrace();
        				        infoTask = null;
        				        trackInfoItem = null;
        				        if (handler != null) {
        				        	handler.post(new ShowTrackInfoRunnable(this, audioItem));
                                }
                            }
        				} else {
        					FileTrackInfoTask uriTask = new FileTrackInfoTask(fileCallback);
                            infoTask = uriTask;
                            String s = audioItem.getUri();
                            String as1[] = new String[1];
                            String s8 = s;
                            as1[0] = s8;
                            uriTask.execute(as1);
        				}
        			}
                }
        	}
        } else {
        	// Each field's heading, separator line and text are shown together only when the value
        	// is non-empty; otherwise all three are GONE. Visibility 0 is View.VISIBLE.
        	if (showingTrackInfo && trackInfoView != null)
        	  {
              	TextView textview;
              	View view1;
              	TextView textview1;
              	View view3;
              	TextView textview2;
              	View view4;
              	TextView textview3;
              	View view5;
              	TextView textview4;
              	TextView textview5;
              	textview = (TextView)trackInfoView.findViewById(R.id.title_text);

                if (textview != null)
                {
                    String Heeader = trackTitle;
                    // An empty or missing title shows the track_has_no_title text.
                    if (Heeader == null || Heeader.length() <= 0)
                    {
                        TextView textview7 = textview;
                        String imLazy = getString(R.string.track_has_no_title);
                        textview7.setText(imLazy);
                    } else
                    {
                        TextView textview6 = textview;
                        String hash = trackTitle;
                        textview6.setText(hash);
                    }
                }

                view1 = trackInfoView.findViewById(R.id.artist_heading);
                View view2 = trackInfoView.findViewById(R.id.artist_line);
                textview1 = (TextView)trackInfoView.findViewById(R.id.artist_text);

                if ((trackArtist != null) && trackArtist.length() > 0)
                {
                    if (view1 != null)
                        view1.setVisibility(0);
                    if (view2 != null)
                        view2.setVisibility(0);
                    if (textview1 != null)
                    {
                        textview1.setText(trackArtist);
                        textview1.setVisibility(0);
                    }
                } else
                {
                    if (view1 != null)
                        view1.setVisibility(View.GONE);
                    if (view2 != null)
                        view2.setVisibility(View.GONE);
                    if (textview1 != null)
                        textview1.setVisibility(View.GONE);
                }

                view3 = trackInfoView.findViewById(R.id.album_heading);
                view4 = trackInfoView.findViewById(R.id.album_line);
                textview2 = (TextView)trackInfoView.findViewById(R.id.album_text);
                if ((trackAlbum != null) && trackAlbum.length() > 0)
                {
                    if (view3 != null)
                        view3.setVisibility(0);
                    if (view4 != null)
                        view4.setVisibility(0);
                    if (textview2 != null)
                    {
                        textview2.setText(trackAlbum);
                        textview2.setVisibility(0);
                    }
                } else
                {
                    if (view3 != null)
                        view3.setVisibility(View.GONE);

                    if (view4 != null)
                        view4.setVisibility(View.GONE);

                    if (textview2 != null)
                        textview2.setVisibility(View.GONE);

                }

                view5 = trackInfoView.findViewById(R.id.year_heading);
                TextView textview9 = (TextView)trackInfoView.findViewById(R.id.year_text);
                textview3 = textview9;

                View view7 = trackInfoView.findViewById(R.id.year_line);
                view4 = view7;
                View view6 = view5;
                if ((trackYear != null) && (trackYear.length() > 0))
                {
                    if (view5 != null)
                        view5.setVisibility(0);
                    if (view4 != null)
                        view4.setVisibility(0);
                    if (textview3 != null)
                    {
                        textview3.setText(trackYear);
                        textview3.setVisibility(0);
                    }
                } else
                {
                    if (view6 != null)
                        view6.setVisibility(View.GONE);
                    if (view4 != null)
                        view4.setVisibility(View.GONE);
                    if (textview3 != null)
                        textview3.setVisibility(View.GONE);
                }

                view5 = trackInfoView.findViewById(R.id.shoutcast_heading);
                textview4 = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                view4 = trackInfoView.findViewById(R.id.shoutcast_line);
                if ((trackShoutcast != null) && trackShoutcast.length() > 0)
                {
                    if (view5 != null)
                        view5.setVisibility(0);
                    if (view4 != null)
                        view4.setVisibility(0);
                    if (textview4 != null)
                    {
                        textview4.setText(trackShoutcast);
                        textview4.setVisibility(0);
                    }
                } else
                {
                    if (view5 != null)
                        view5.setVisibility(View.GONE);
                    if (view4 != null)
                        view4.setVisibility(View.GONE);
                    if (textview4 != null)
                        textview4.setVisibility(View.GONE);
                }
                view5 = trackInfoView.findViewById(R.id.description_heading);
                textview5 = (TextView)trackInfoView.findViewById(R.id.description_text);

                view4 = trackInfoView.findViewById(R.id.description_line);
                if ((trackDescription != null) && trackDescription.length() > 0)
                {
                    if (view5 != null)
                        view5.setVisibility(0);
                    if (view4 != null)
                        view4.setVisibility(0);
                    if (textview5 != null)
                    {
                        textview5.setText(trackDescription);
                        textview5.setVisibility(0);
                        ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollview != null)
                        {
                            // The scroll is posted to the ScrollView, so it runs after the
                            // description text is laid out.
                            ScrollToBottomRunnable2 scroller = new ScrollToBottomRunnable2(this, scrollview);
                            scrollview.post(scroller);
                        }
                    }
                } else
                {
                    if (view5 != null)
                        view5.setVisibility(View.GONE);
                    if (view4 != null)
                        view4.setVisibility(View.GONE);
                    if (textview5 != null)
                        textview5.setVisibility(View.GONE);
                }
              }
          }
    }

    /**
     * Checks the entries that match the stored modes each time the menu is shown.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                PlayOrder playlistMode = getPlaylistMode();
                PlayOrder playlistMode2 = PlayOrder.SEQUENTIAL;
                int playlistModeId = playlistMode == playlistMode2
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
            SubMenu subMenu2 = menuItem.getSubMenu();
            if (subMenu2 != null) {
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
                menuItem = subMenu2.findItem(repeatModeId);
                if (menuItem != null) {
                	menuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists react here. EXPANDED triggers a fresh expansion, SAVED a load with
     * a 24-hour max age, and any other status does nothing.
     */
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable)
        {
            ActivityTracker.onRestart();
            PlaylistStatus playliststatus = Audio86872_PlaylistManager.readStatus(this);
            PlaylistStatus playliststatus1 = PlaylistStatus.EXPANDED;
            if (playliststatus == playliststatus1)
            {
                expandPlaylist();
            } else
            {
                PlaylistStatus playliststatus2 = PlaylistStatus.SAVED;
                if (playliststatus == playliststatus2)
                    requestLoad(86400000L);
            }
        }
    }

    protected void onRestoreInstanceState(Bundle bundle)
    {
        // The list state is only stored here. onResume applies it once the list has its adapter.
        super.onRestoreInstanceState(bundle);
        Parcelable parcelable = bundle.getParcelable("listState");
        listState = parcelable;
    }

    protected void onResume()
    {
        super.onResume();
        if (listState != null)
        {
            Parcelable parcelable = listState;
            getListView().onRestoreInstanceState(parcelable);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    public Object onRetainNonConfigurationInstance()
    {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * These keys must match the ones onCreate reads. TrackInfoScrollY is written only while the
     * info dialog shows, so otherwise onCreate reads 0.
     */
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        Parcelable parcelable = getListView().onSaveInstanceState();
        listState = parcelable;
        Parcelable parcelable1 = listState;
        bundle.putParcelable("listState", parcelable1);
        if (trackInfoItem != null)
        {
            Parcelable parcelable2 = trackInfoItem;
            bundle.putParcelable("GettingTrackInfo", parcelable2);
        }
        boolean flag = showingTrackInfo;
        bundle.putBoolean("ShowingTrackInfo", flag);
        if (showingTrackInfo && trackInfoView != null)
        {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null)
            {
                int i = view.getScrollY();
                trackInfoScrollY = i;
                int j = trackInfoScrollY;
                bundle.putInt("TrackInfoScrollY", j);
            }
        }
        bundle.putString("TrackInfoTitle", trackTitle);
        bundle.putString("TrackInfoAlbum", trackAlbum);
        bundle.putString("TrackInfoArtist", trackArtist);
        bundle.putString("TrackInfoYear", trackYear);
        bundle.putString("TrackInfoShoutcast", trackShoutcast);
        bundle.putString("TrackInfoDescription", trackDescription);
        boolean flag1 = progressPending;
        bundle.putBoolean("StartProgressWhenActionReady", flag1);
        boolean flag2 = needRefreshAction;
        bundle.putBoolean("NeedRefreshAction", flag2);
        boolean flag3 = playlistExpandable;
        bundle.putBoolean("PlaylistIsExpandable", flag3);
        bundle.putString("StatusText", statusText);
    }

    protected void onStart()
    {
        super.onStart();
        ActivityTracker.onStart(this);
        int i = theme;
        ActionBarHelper.updateTheme(getSupportActionBar(), i);
        playerType = PodcastPreferences.getPlayerType(this);
        // Binding happens at most once per start cycle. Flag 1 is Context.BIND_AUTO_CREATE.
        if (!serviceBound && !bindRequested)
        {
            bindRequested = true;
            Intent intent = new Intent("com.Garvalix.Maher.Al.Mueaqly.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.PLAYER_TYPE", 0);
            ServiceConnection serviceconnection = serviceConnection;
            bindService(intent, serviceconnection, 1);
        }
        // The null checks keep each receiver from being registered twice. onStop unregisters them
        // and nulls them again.
        if (audioServiceReceiver == null)
        {
            IntentFilter intentfilter = new IntentFilter("com.Garvalix.Maher.Al.Mueaqly.broadcast.STATE_CHANGED");
            intentfilter.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentfilter.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.POSITION_CHANGED");
            intentfilter.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.TRACK_CHANGED");
            intentfilter.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.ERROR");
            intentfilter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Audio86872$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
                Audio86872$AudioServiceReceiver audioservicereceiver = audioServiceReceiver;
                registerReceiver(audioservicereceiver, intentfilter);
            }
        }
        if (setRingtoneReceiver == null)
        {
            IntentFilter intentfilter1 = new IntentFilter("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.RINGTONE_SET");
            intentfilter1.addAction("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.ERROR");
            intentfilter1.addCategory("android.intent.category.DEFAULT");
            setRingtoneReceiver = new Audio86872$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
            {
                Audio86872$SetRingtoneReceiver audiosetringtonereceiver = setRingtoneReceiver;
                registerReceiver(audiosetringtonereceiver, intentfilter1);
            }
        }
        if (playlistManagerReceiver == null)
        {
            IntentFilter intentfilter2 = new IntentFilter("com.Garvalix.Maher.Al.Mueaqly.Audio86872.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentfilter2.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86872.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentfilter2.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86872.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentfilter2.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86872.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentfilter2.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86872.PlaylistManager.broadcast.ERROR");
            intentfilter2.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new Audio86872$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
            {
                Audio86872$PlaylistManagerReceiver audioplaylistmanagerreceiver = playlistManagerReceiver;
                registerReceiver(audioplaylistmanagerreceiver, intentfilter2);
            }
        }
        // If the service is not bound yet, this leaves the seek bar disabled.
        updateSeekBar();
    }

    protected void onStop()
    {
        super.onStop();
        // No separate save is requested while the manager is already saving or expanding. The
        // expand request carries SAVE_AFTER_EXPANDING.
        if (playlistExpandable && !Audio86872_PlaylistManager.isSavingOrExpanding(this))
            savePlaylistRequest();
        if (loadTask != null)
        {
            loadTask.cancel(true);
            loadTask = null;
        }
        // Both flags are cleared so the next onStart binds again.
        if (serviceBound || bindRequested)
        {
            ServiceConnection serviceconnection = serviceConnection;
            unbindService(serviceconnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (audioServiceReceiver != null)
        {
            Audio86872$AudioServiceReceiver audioservicereceiver = audioServiceReceiver;
            unregisterReceiver(audioservicereceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null)
        {
            Audio86872$SetRingtoneReceiver audiosetringtonereceiver = setRingtoneReceiver;
            unregisterReceiver(audiosetringtonereceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null)
        {
            Audio86872$PlaylistManagerReceiver audioplaylistmanagerreceiver = playlistManagerReceiver;
            unregisterReceiver(audioplaylistmanagerreceiver);
            playlistManagerReceiver = null;
        }
        // The cached views are dropped, so the next lookups go through findViewById again.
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
