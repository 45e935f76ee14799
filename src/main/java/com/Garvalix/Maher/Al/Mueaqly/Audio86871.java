/*
 * Activity showing a fixed list of audio tracks with play, pause, stop, previous, next, shuffle
 * and repeat controls, driving a separate AudioService and AudioCacheService. The playlist is
 * either built directly from resource arrays or, when expandable, loaded or expanded by
 * Audio86871_PlaylistManager, whose broadcasts reach PlaylistManagerReceiver; playback broadcasts
 * reach AudioServiceReceiver. The service binding and all three receivers are set up in onStart
 * and torn down in onStop, and the receivers call back through the static access$ helpers and
 * package-level fields. Shuffle and repeat modes live in shared preferences and are pushed to the
 * local playlist and the service's. Row context menus add ringtone, sharing, track-info and cache
 * actions.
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

public class Audio86871 extends SherlockListActivity implements View.OnClickListener {

    /*
     * Constants
     */

    private static boolean DEBUG = true;

    /**
     * Dialog ids for showDialog; onCreateDialog builds the about, track-info and progress dialogs
     * for these three and hands any other id to the superclass.
     */
    private static final int DIALOG_ABOUT             = 0;

    private static final int DIALOG_TRACK_INFO        = 2;

    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Shared preferences file holding the PLAYLIST_MODE and REPEAT_MODE keys, stored as enum
     * names; getShuffleMode and getRepeatMode parse them back with valueOf, so a renamed enum
     * constant would make stored values throw.
     */
    private static final String COMMON_PREFS_NAME = "com.Garvalix.Maher.Al.Mueaqly.AudioActivity";

    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String REPEAT_MODE = "REPEAT_MODE";

    /*
     * Instance variables
     */

    AudioService audioService;
    /**
     * Offset added to adapter positions to get playlist indexes in onCreateContextMenu,
     * onContextItemSelected and onListItemClick.
     */
    private int listOffset;
    /**
     * ListView state taken in onRestoreInstanceState and applied once in onResume, which then
     * clears it.
     */
    private Parcelable listState;
    /**
     * Action bar theme id; -1 means not yet looked up, and onCreate fills it once.
     */
    int actionBarStyle = -1;
    private PlayerType selectedPlayer = PlayerType.STREAM;
    private Audio86871$AudioServiceReceiver audioServiceReceiver;
    private Audio86871$SetRingtoneReceiver setRingtoneReceiver;
    private Audio86871$PlaylistManagerReceiver playlistManagerReceiver;
    AudioCacheService audioCacheService;
    boolean audioCacheServiceConnected;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private Toast shuffleModeToast = null;
    /**
     * audioServiceConnected is true while bound; audioServiceRequested marks a bind already sent,
     * so onStart does not bind twice. onStop unbinds when either is set and clears both.
     */
    boolean audioServiceConnected = false;
    private boolean audioServiceRequested = false;
    /**
     * When true, bindListAdapter starts track 0 once both the playlist and the service are
     * available, then clears it.
     */
    boolean autoPlayPending;
    private MenuItem refresh;
    /**
     * Set by showRefreshSpinner when the refresh menu item does not exist yet, so
     * onCreateOptionsMenu can show the spinner once the item is created; kept across recreation in
     * the instance state.
     */
    private boolean shouldStartProgressDialog;
    /**
     * Whether the options menu keeps the refresh item; onCreate sets it only for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    private boolean supportRingtone = true;
    private boolean supportNotificationSound = true;
    private boolean supportAlarmSound = true;
    private boolean supportShareTrack = true;
    private boolean supportShare = true;
    boolean busy = false;
    private boolean configurationChanged;
    /**
     * Handler bound to the thread that constructs the activity, used by onPrepareDialog to post
     * track-info failure runnables instead of running them inline.
     */
    private final Handler handler = new Handler();
    private int rotation = -1;

    /**
     * Last text given to setTrackTitle; the receiver compares it with no_track, and it is saved
     * and restored with the instance state.
     */
    String statusText;
    /**
     * Decides whether the playlist goes through the manager (load, expand, save on stop, refresh
     * on restart) or is built directly from resources in onCreate.
     */
    private boolean playlistIsExpandable;

    /**
     * The player connection is passed to bindService in onStart and playTrack and to unbindService
     * in onStop.
     */
    private ServiceConnection audioServiceConnection = new PlayerServiceConnection(this);
    private ServiceConnection audioCacheServiceConnection = new CacheServiceConnection3(this);

    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Local playlist shown by the list adapter; PlaylistManagerReceiver replaces it, and
     * isSamePlaylist compares it with the service's playlist to decide whether controls act on the
     * service.
     */
    Playlist playlist;
    PendingTask pendingOperation;

    private TextView trackTitleView;
    private TextView trackTotalTime;
    TextView trackCurrentTime;
    SeekBar seekBar;
    /**
     * Blinks the current-time text while paused; access$6400 starts it and access$5900 stops it
     * and makes the text visible again.
     */
    ProgressUpdater5 timeBlinker = new ProgressUpdater5(new ProgressUpdateCallback(this));

    /**
     * Item whose info the progress dialog is fetching; saved in the instance state, and its
     * presence makes onCreate load the playlist with zero tolerance.
     */
    AudioItem gettingTrackInfo;
    /**
     * Track-info dialog state: whether it is open, the fields it shows and its scroll offset,
     * filled by the info listeners and carried through onSaveInstanceState and onCreate.
     */
    boolean showingTrackInfo = false;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    private ImageView defaultAlbumArt;

    TrackInfoTask trackInfoTask;
    private BackgroundTask backgroundTask;
    private View trackInfoLayout;
    /**
     * Posted on the seek bar with a 1000 ms delay by updateSeekBar while the service is playing.
     */
    Runnable seekBarUpdater = new ProgressUpdater2(this);

    /*
     * Accessors used by the receivers and listeners of this activity.
     */

    static String access$3000(int time) {
        // Same formatting used for seek-bar positions and durations in this class.
        return TimeFormatter.format(time);
    }

    /**
     * 构建一个代表现在正在播放的音频项的描述的文本串。
     *
     * 如果音频项没有标题，文本使用它的文件名；否则在标题后面的括号里附加可用的标签信息。
     *
     */
    private String buildNowPlayingText(AudioItem item) {
        // The tag starts empty, so a null item still yields the listening_to string with an empty
        // argument.
        String tag = "";
        if(item != null) {
            tag = item.getName();
            // Without a name the URI is used, or nothing; tags and the showsUri suffix below are
            // then skipped.
            if(tag == null || tag.length() <= 0) {
                String fileName = item.getUri();
                if(fileName != null && fileName.length() > 0) {
                    tag = item.getUri();
                } else {
                    tag = "";
                }
            } else {
                String title = item.getTitle();
                String album = item.getAlbum();
                String artist = item.getArtist();
                
                boolean hasTitle = (title != null && title.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                
                // Parts are joined with commas inside one pair of brackets. Example: name Intro,
                // title A, no album, artist B gives Intro (A, B); only album C gives Intro (C).
                if(hasTitle || hasAlbum || hasArtist) {
                    tag += " (";

                    if (hasTitle) {
                        tag += title;
                        if (hasAlbum) {
                            tag += ", "+album;
                        }
                        if (hasArtist) {
                            tag += ", "+artist;
                        }
                    } else if (hasAlbum) {
                        tag += album;
                        if (hasArtist) {
                            tag += ", "+artist;
                        }
                    } else if (hasArtist) {
                        tag += artist;
                    }

                    tag += ")";
                }
                // The URI follows after a space, so Intro (A, B) becomes Intro (A, B) followed by
                // the URI.
                if (item.showsUri()) {
                    if (tag.length() > 0) tag += " ";
                    tag += item.getUri();
                }
            }
            
        }
        // Every result, including an empty tag, is wrapped by the listening_to format string.
        tag = getString(R.string.listening_to, tag);
        return tag;
    }

    /**
     * 在设备上调用设置设置音频项目给给定的类型的声音的功能。
     *
     * @实参 position 索引，从0开始，在list里的要做声音的音频项目的。
     * @实参 type 要设置项的声音的类型。
     */
    private void setAsSound(int position, int type) {
        // Needs mounted external storage; otherwise the toast names the sound type.
        // getSoundTypeLabel throws for a type other than ringtone, notification or alarm, even on
        // these error paths.
        String externalState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(externalState)) {
            if (playlist != null) {
                AudioItem item = null;
                // An out-of-range position leaves item null and gives the could-not-get toast.
                if(playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    // Live streams cannot be set as a sound.
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(type)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        /*
                         * 不允许使用wifi设置手机铃声，因为没有电话响。
                         */
                        if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            // The work goes to SetRingtoneService with the item, the playlist
                            // folder and the RingtoneManager type; its result broadcasts reach
                            // SetRingtoneReceiver.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 请求播放列表管理器加载保存的播放列表。
     *
     * @param toleranceMillisec 保存的播放列表的最大年龄，以毫秒为单位
     */
    private void loadPlaylist(long toleranceMillisec) {
        // Asks the manager to load the saved JSON file if it is no older than toleranceMillisec;
        // the answer returns as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. Callers pass 0 or
        // 24*60*60*1000 = 86,400,000 ms, one day.
        Intent intent = new Intent("com.Garvalix.Maher.Al.Mueaqly.Audio86871.PlaylistManager.action.LOAD", null, this,
                Audio86871_PlaylistManager.class);
        intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", "Audio86871_playlist.json");
        intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.MAX_AGE_MILLISECS", toleranceMillisec);
        startService(intent);
    }

    /**
     * 设置列表适配器，并恢复列表的位置。
     *
     * @实参 listView 绑定列表适配器的列表视图
     */
    private void bindListAdapter(ListView listView) {
        if (listView != null) {
             // The first call creates the PlaylistAdapter; later calls only swap its playlist, so
             // the same adapter object stays attached and keeps its listeners.
             if (getListAdapter() == null) {
                 setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio86871));
             } else {
                 PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                 if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Scroll position written by saveListPosition; the defaults 0 and 0 put the first row
            // at the top.
            SharedPreferences audioPrefs = getPreferences(Context.MODE_PRIVATE);
            if (audioPrefs != null) {
                int index = audioPrefs.getInt("listIndex", 0);
                int top = audioPrefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // Auto-play runs once: track 0 starts when the service is stopped, or paused on
            // another playlist, and the flag is cleared either way so a later rebind cannot start
            // it again.
            if (autoPlayPending && playlist != null && audioService != null) {
                boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playing)) {
                    playTrack(0);
                }
                autoPlayPending = false;
            }
        }
    }

    /**
     * Lets the playlist receiver rebind the list after replacing the playlist.
     */
    static void access$3100(Audio86871 audio, ListView listView) {
        audio.bindListAdapter(listView);
    }

    /**
     * 更新播放列表混洗按钮图标。
     */
    private void updateShuffleIcon(PlayOrder mode) {
        // Only SHUFFLE shows the on icon; SEQUENTIAL and any other order show the off icon. A
        // missing indicator view makes this a no-op.
        ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * 混洗模式应用于如下：
     * 
     *  1.保存在preference，以便它可以在组件重启时使用
     *  2.它使用窗口装饰和toast显示给用户
     *  3.当前播放列表更新为它有混洗
     *  4.音频服务正在使用的播放列表也被更新
     * 
     *
     * @param mode 要使用的混洗模式
     * @param toastMsg 要使用 toast通知给用户的字符串，如果它是null或长度为零，那么它是不显示的
     */
    private void applyShuffleMode(PlayOrder mode, String toastMsg) {
        // Choosing SHUFFLE reshuffles the local playlist on every call, even when it was already
        // shuffled.
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist audioServicePlaylist = null;
        if (audioService != null) {
            audioServicePlaylist = audioService.getPlaylist();
        }
        if (audioServicePlaylist != null) {
            audioServicePlaylist.setPlayOrder(mode);
            // The service playlist is reshuffled only when hasSameOrder with the local playlist is
            // false, or there is no local playlist.
            if (mode == PlayOrder.SHUFFLE && (playlist == null || ! audioServicePlaylist.hasSameOrder(playlist))) {
                audioServicePlaylist.shuffle();
            }
        }
        // Icon, preference and toast are updated even with no playlist at all, so the mode is
        // still applied when a playlist is built later from getShuffleMode.
        updateShuffleIcon(mode);
        SharedPreferences commonSettings = getSharedPreferences(COMMON_PREFS_NAME, Context.MODE_PRIVATE);
        if (commonSettings != null) {
            SharedPreferences.Editor editor = commonSettings.edit();
            if (editor != null) {
                // Stored as the enum name and read back by getShuffleMode through valueOf.
                editor.putString(PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }
        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    /**
     * 更新全局中心播放列表的重复按钮图标。
     */
    private void updateRepeatIcon(RepeatMode mode) {
        // Three repeat modes map to three icons; any other value falls back to the off icon.
        ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (mode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * 该应用程序重复模式
     * 
     *  1.它在此应用程序的preference中持续存在。
     *  2.它使用窗口装饰和toast向用户显示。
     *  3.当前中心播放列表被更新，反应它的重复模式。
     *  4.音频服务的重复模式也被更新。
     * 
     *
     * @实参 mode 要使用的重复模式。
     * @实参 toastMsg 要得到的使用 toast通知用户的字符串值；如果它是null或长度为零，那么它不被显示。
     */
    private void applyRepeatMode(RepeatMode mode, String toastMsg) {
        // Unlike shuffle, repeat is set on the service itself rather than on its playlist, then on
        // the local playlist.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIcon(mode);
        SharedPreferences commonSettings = getSharedPreferences(COMMON_PREFS_NAME, Context.MODE_PRIVATE);
        if (commonSettings != null) {
            SharedPreferences.Editor editor = commonSettings.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE, mode.name());
                editor.commit();
            }
        }
        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    /**
     * 显示一条消息到用户 toast的方式。
     *
     * @param msg 要显示给用户的消息。
     */
    private void showToast(String msg) {
        // One Toast is created lazily and reused with new text, rather than a new Toast per call.
        if (msg != null && msg.length() > 0) {
            if (shuffleModeToast == null) {
                shuffleModeToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (shuffleModeToast != null) {
                shuffleModeToast.setText(msg);
                shuffleModeToast.show();
            }
        }
    }

    /**
     * 强制播放和暂停按钮的适当设置，和可见性。
     *
     * @param playing 当前是在回放，无论为真
     */
    private void updatePlayButtons(boolean playing) {
        // Pause is shown only when playing and the service is using this playlist; otherwise play
        // is shown. Example: a service playing another playlist gives play visible and pause gone.
        boolean visibilityEnabled = playing && isPlayingThisPlaylist();
        // Buttons are found lazily and cached; a layout without them makes this a no-op.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            int visibility = visibilityEnabled ? View.GONE : View.VISIBLE;
            playButton.setVisibility(visibility);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            int visibility = visibilityEnabled ? View.VISIBLE : View.GONE;
            pauseButton.setVisibility(visibility);
        }
    }

    static boolean access$3200() {
        return true;
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and the cache file path for
     * that URI exists on disk.
     */
    static boolean access$3300(Audio86871 audio, String uri) {
        return audio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(audio.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * 通过传递的音频服务播放给定的语义索引值位置的曲目。
     *
     * @term position 曲目位置，即指数值，作为整型。
     */
    private void playTrack(int position) {
        // The chosen index becomes the playlist's current index and is also sent as TRACK_INDEX in
        // the play intent.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        // Requires the list adapter to be bound and position to be within it; the service calls
        // run only for a non-null item and a bound service.
        AudioItem item = (AudioItem)this.getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            // refresh and setAutoPlay(false) prepare the bound service before the play intent
            // reaches it through startService.
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.TRACK_INDEX", position);
            startService(intent);
            // Clearing the cached title view makes the next updateSeekBar set the title from the
            // service again.
            trackTitleView = null;
             // When not yet bound, the same play intent is used to bind; when bound, the seek bar
             // is updated at once.
             if (!audioServiceConnected) {
                audioServiceRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
             } else {
                 updateSeekBar();
             }
        }
    }

    /*
     * Hands the loaded playlist to the audio service, keeping the track that
     * the service is playing selected in it.
     */
    static void access$3700(Audio86871 audio, Playlist newPlaylist) {
        // Does nothing unless the service and newPlaylist both exist. When the service already has
        // a playlist, newPlaylist's current index is aligned with the service's current item where
        // the case allows, and the service's player state is copied into it; the service then
        // receives newPlaylist and refreshes.
        if (audio.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // Cases: the service playlist is the same as newPlaylist, so its index is aligned
                // below; it matches audio.playlist but is not the same, so alignment is skipped;
                // neither, so this returns and the service keeps its own playlist. Receivers
                // assign audio.playlist before calling.
                if (!servicePlaylist.matches(audio.playlist) || servicePlaylist.isSamePlaylist(newPlaylist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's index is kept only if it points at the item actually playing;
                    // otherwise that item is looked up in newPlaylist by indexOf, then by URI.
                    // Example: index 3 holds another item and the playing one sits at 5, giving 5.
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audio.audioService.getCurrentItem())) {
                        AudioItem item = audio.audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves newPlaylist's own current index.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service's player state into the new playlist before the service
                // receives it.
                newPlaylist.setPlayerState(audio.audioService.getState());
            }
            audio.audioService.setPlaylist(newPlaylist);
            audio.audioService.refresh();
        }
    }

    /**
     * Entry for the receivers; true means the service reports a playing or preparing track.
     */
    static void access$3800(Audio86871 audio, boolean playing) {
        audio.updatePlayButtons(playing);
    }

    /**
     * 显示由 total time文本框格式化好的总曲目时长。
     *
     * @param totalTime 格式化文本字符串表示到总曲目时长
     */
    private void setTotalTimeText(String totalTime) {
        // Found lazily and cached; a layout without time_total makes this a no-op.
        if (trackTotalTime == null) {
            trackTotalTime = (TextView)findViewById(R.id.time_total);
        }
        if (trackTotalTime != null) {
            trackTotalTime.setText(totalTime);
        }
    }

    static boolean access$3900() {
        return false;
    }

    /**
     * 以字符串形式，获得程序本地化请求服务的标签。
     *
     * 这个方法返回在请求声音类型名称的本地化格式的字符串（例如"Notification Sound"）。
     *
     * @实参 type 音频服务声音的类型
     * @return 可本地化的文本字符串表示到指定类型
     * @throws IllegalArgumentException 如果指定无效的，无法识别的，或者不支持的类型。
     */
    private String getSoundTypeLabel(int type) {
        String label = null;
        // Only the three RingtoneManager types have labels; any other int throws
        // IllegalArgumentException to the caller.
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
                throw new IllegalArgumentException("Invalid type: "+type);
        }
        return label;
    }

    /**
     * 显示当前曲目位置的格式化文本字符串。
     *
     * @param currentTime 要被显示的时间的文本字符串表示形式
     */
    private void setCurrentTimeText(String currentTime) {
        // Cached like the total-time view; the receivers write through access$5600.
        if (trackCurrentTime == null) {
            trackCurrentTime = (TextView)findViewById(R.id.time_current);
        }
        if (trackCurrentTime != null) {
            trackCurrentTime.setText(currentTime);
        }
    }

    static boolean access$4200() {
        return true;
    }

    /**
     * Clears the in-progress track-info item; always returns null.
     */
    static AudioItem access$4400(Audio86871 audio) {
        audio.gettingTrackInfo = null;
        return null;
    }

    /**
     * 设置供用户查看的动态标题状况内容展示文本。
     *
     * @param text 要被显示的标题状况文本
     */
    final void setTrackTitle(String text) {
        // statusText is stored even when no view is found, so it is still saved in
        // onSaveInstanceState and compared by the receiver.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    static boolean access$4600() {
        return false;
    }

    /**
     * Resets the stored track-info scroll offset; always returns 0.
     */
    static int access$4800(Audio86871 audio) {
        audio.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * 从用户创建和运行播放的列表管理器服务的请求。
     *
     */
    final void expandPlaylist() {
        // Builds a playlist with the URI, build mode and current modes but no resources, publishes
        // it as the manager's current playlist, then asks the manager to fill it from the four
        // resource arrays and save it to the JSON file.
        Intent intent = new Intent("com.Garvalix.Maher.Al.Mueaqly.Audio86871.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio86871_PlaylistManager.class);

        Playlist tempPlaylist = new PlaylistExpander(this)
                          .setUri("Audio86871/playlist_515306_530702_86871")
                          .setBuildMode(PlaylistBuildMode.AUTOMATIC)
                          .setPlayOrder(getShuffleMode())
                          .setRepeatMode(getRepeatMode())
                          .setOwner(getClass().getName())
                          .build();
        // If the builder yields nothing, the list is bound with the playlist the activity already
        // holds and no spinner is shown.
        if (tempPlaylist != null) {
            Audio86871_PlaylistManager.setCurrentPlaylist(tempPlaylist);
            intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILES_RES_ID", R.array.Audio86871_track_files);
            intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio86871_track_titles);
            intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio86871_track_descriptions);
            intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio86871_track_types);
            intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", "Audio86871_playlist.json");
            intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner stays until PLAYLIST_EXPANDED, an ERROR_EXPANDING broadcast or onStop
            // calls hideRefreshSpinner.
            showRefreshSpinner();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
        }
        
    }

    /**
     * Drops the trackInfoTask reference without cancelling the task; always returns null.
     */
    static TrackInfoTask access$5100(Audio86871 audio) {
        audio.trackInfoTask = null;
        return null;
    }

    /**
     * 获得重复模式从preference，如果没有preference，从播放列表或音频服务，否则默认为关闭。
     *
     * @返回重复模式视为适用
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences commonSettings = getSharedPreferences(COMMON_PREFS_NAME, Context.MODE_PRIVATE);
        // valueOf never returns null and the default is OFF's name, so the fallbacks below run
        // only when no preferences object is returned; a stored name that is no RepeatMode makes
        // valueOf throw.
        if (commonSettings != null) {
            mode = RepeatMode.valueOf(commonSettings.getString(REPEAT_MODE, RepeatMode.OFF.name()));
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
     * 获得混洗模式从preference，如果没有preference，则从播放列表或音频服务，或者默认为顺序。
     *
     * @返回当前混洗模式
     */
    final PlayOrder getShuffleMode() {
        PlayOrder mode = null;
        SharedPreferences commonSettings = getSharedPreferences(COMMON_PREFS_NAME, Context.MODE_PRIVATE);
        // Same rules as getRepeatMode: default SEQUENTIAL, an unknown stored name throws,
        // fallbacks only without a preferences object.
        if (commonSettings != null) {
            mode = PlayOrder.valueOf(commonSettings.getString(PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
        }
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
     * 用户执行活动期间，节省列表位置，所以列表可以重定位在适当的地方播放列表状态恢复时。
     * 
     */
    private void saveListPosition() {
        // Stores the first visible row and its top offset in pixels for setSelectionFromTop in
        // bindListAdapter. Example: row 7 scrolled up by 20 px gives listIndex 7 and listTop -20;
        // an empty list gives 0 and 0.
        int index = getListView().getFirstVisiblePosition();
        View listItem = getListView().getChildAt(0);
        int top = listItem == null ? 0 : listItem.getTop();
        SharedPreferences audioPrefs = getPreferences(Context.MODE_PRIVATE);
        if (audioPrefs != null) {
            SharedPreferences.Editor editor = audioPrefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
         }
    }

    static void access$5600(Audio86871 audio, String currentTime) {
        audio.setCurrentTimeText(currentTime);
    }

    /**
     * 检查到确保音频服务存在，而且它正在使用这个播放列表。
     *
     */
    final boolean isPlayingThisPlaylist() {
        // False when either side is missing; otherwise the answer is Playlist.isSamePlaylist, not
        // object identity.
        return (audioService != null &&
                   playlist != null &&
                    playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    static void access$5900(Audio86871 audio) {
        // Stops timeBlinker and makes the current-time text visible again.
        if (audio.timeBlinker != null && audio.trackCurrentTime != null) {
            audio.timeBlinker.stop();
            audio.trackCurrentTime.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 检查电话的能力是否存在。
     *
     * @return 真，无论设备是否能打电话
     */
    private boolean hasTelephony() {
        // Defaults to true when no TelephonyManager is returned; PHONE_TYPE_NONE gives false,
        // which removes the ringtone menu entry and blocks setAsSound for ringtones.
        boolean hasTelephony = true;
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            int phoneType = telephonyManager.getPhoneType();
            hasTelephony =(phoneType != TelephonyManager.PHONE_TYPE_NONE);
        }
        return hasTelephony;
    }

    /**
     * 创建共享的子意图。
     * 
     * @return 子意图
     */
    private Intent createShareIntent() {
        String shareString = "";

        /*
         * Use the now playing text of the audio service when it has a track,
         * else the current item of this playlist.
         */
        if (audioService != null && audioService.isPrepared()) {
            String trackName = audioService.getNowPlayingText();
            // The no_track placeholder is never shared as a track name.
            if (trackName != null && trackName.length() > 0 && ! trackName.equals(getString(R.string.no_track))) {
                shareString = getString(R.string.listening_to, trackName);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (shareString.length() > 0) shareString += " ";
                shareString += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareString = buildNowPlayingText(playlist.getCurrentItem());
        }
        // Fallback when nothing else produced text: listening_to with the action bar title.
        if (shareString.length() == 0) {
            shareString = getString(R.string.listening_to, ActionBarHelper.getTitle(Audio86871.this, actionBarStyle));
        }

        // Plain-text ACTION_SEND; onCreateOptionsMenu hands one to the share provider, so that
        // text reflects the track when the menu was created.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareString);
        return intent;
    }

    /**
     * 改变与此活动关联的足迹的刷新图标动作到动画刷新进程
     * 条条。
     * 
     */
    private void showRefreshSpinner() {
        // Without a refresh item (menu not created yet) the request is remembered in
        // shouldStartProgressDialog and replayed by onCreateOptionsMenu.
        if (refresh != null) {
            refresh.setActionView(R.layout.actionbar_indeterminate_progress);
            shouldStartProgressDialog = false;
        } else {
            shouldStartProgressDialog = true;
        }
    }

    /**
     * For the Stopped state: resets the seek bar, looking it up again if onStop cleared the field,
     * and sets the time text to 0:00.
     */
    static void access$6100(Audio86871 audio) {
        if (audio.seekBar == null) {
            audio.seekBar = (SeekBar)audio.findViewById(R.id.seekbar);
        }
        if (audio.seekBar != null) {
            audio.seekBar.setProgress(0);
        }
        audio.setCurrentTimeText("0:00");
    }

    /**
     * 把刷新动作图标恢复到其原来的状态。
     * 
     */
    final void hideRefreshSpinner() {
        // Also drops a deferred spinner request, so a menu created later starts without one.
        if (refresh != null) {
            refresh.setActionView(null);
        }
        shouldStartProgressDialog = false;
    }

    /**
     * 更新进度条，反应的当前的播放音频轨道的进度。如果不在播放这个播放列表，进度条被禁用。
     * 
     */
    final void updateSeekBar() {
        // Always looked up again, since onStop clears the field.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            // Enabled only for this playlist; when the service plays another one, the bar is
            // disabled and keeps its previous listener.
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);

                if (audioService.isPrepared()) {
                    // Max is the track duration, so getPosition and POSITION_CHANGED values share
                    // its scale.
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    /*
                     * Now that we found the track, figure out where we are in it and update the UI.
                     */
                    int position = audioService.getPosition();
                    // -1 from getPosition or getDuration means unknown and shows 0:00.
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
                    // seekBarUpdater is posted 1000 ms ahead only while the service is playing;
                    // callers include onStart, the Playing broadcast, playTrack and the playlist
                    // receiver.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekBarUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on each call while this playlist plays, and the
                // buttons follow the service's playing flag.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener2(this));
                updatePlayButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * 请求播放列表管理器保存它当前的播放列表。
     */
    final void savePlaylist() {
        // The playlist goes over through the manager's static current-playlist slot before the
        // SAVE request, since the intent carries only the file name.
        Intent intent = new Intent("com.Garvalix.Maher.Al.Mueaqly.Audio86871.PlaylistManager.action.SAVE", null, this,
                Audio86871_PlaylistManager.class);
        intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", "Audio86871_playlist.json");
        Audio86871_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Starts the blinking time display for the Paused state; no-op without a blinker.
     */
    static void access$6400(Audio86871 audio) {
        if (audio.timeBlinker != null) {
            audio.timeBlinker.start();
        }
    }

    /**
     * Syncs both indicator icons with the preferred modes after a playlist change.
     */
    static void access$6700(Audio86871 audio) {
        audio.updateShuffleIcon(audio.getShuffleMode());
        audio.updateRepeatIcon(audio.getRepeatMode());
    }

    /**
     * Plays the first track through playTrack, with the same requirement of a bound adapter.
     */
    static void access$7200(Audio86871 audio) {
        audio.playTrack(0);
    }

    /**
     * Clears the auto-play request; always returns false.
     */
    static boolean access$7300(Audio86871 audio) {
        audio.autoPlayPending = false;
        return false;
    }

    /**
     * Drops the pending task reference; always returns null.
     */
    static PendingTask access$7400(Audio86871 audio) {
        audio.pendingOperation = null;
        return null;
    }

    /*
     * Handlers
     */

    /**
     * 在子活动退出时调用此方法。由于不需要在这里操作，有一个空白的语句。
     * 
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 在返回之前通知活动跟踪器。
     */
    @Override
    public void onBackPressed() {
        // The tracker is told first, then the default back handling runs.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Called when the user clicks a button.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // Play always re-sends the local playlist, so after another playlist was playing
                // the service switches to this one; the start index is the local current index, or
                // 0 with no playlist.
                if (audioService != null) {
                    /*
                     * Make sure the current playlist is used.
                     */
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // Previous and next go to the service only when it plays this playlist; otherwise
                // they move the local current index and redraw the rows without starting playback.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                PlayOrder order = getShuffleMode();
                // Toggle: SEQUENTIAL becomes SHUFFLE, any other order becomes SEQUENTIAL, each
                // with its own toast.
                if (order == PlayOrder.SEQUENTIAL) {
                    applyShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    applyShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each.
                switch (mode) {
                    case OFF:
                        applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * 当用户选择一个上下文菜单项时调用。
     * 
     * @param item 选择项
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;

        // Item ids are adapter positions set in onCreateContextMenu, so adding listOffset gives
        // the playlist index; the group id picks the action.
        if (item.getItemId() != -1) {
            int index = item.getItemId() + listOffset;
            switch (item.getGroupId()) {
                case 1: // ringtone
                    // The support flags are checked here as well as when the menu is built.
                    if (supportRingtone) setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2: // notification sound
                    if (supportNotificationSound) setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3: // alarm sound
                    if (supportAlarmSound) setAsSound(index, RingtoneManager.TYPE_ALARM);
                    break;
                case 4: // share
                    // Shares the text for this row's item, not for the track the service is
                    // playing.
                    if (supportShareTrack) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem item1 = playlist.getItem(index);
                            if (item1 != null) {
                                String shareString = buildNowPlayingText(item1);
                                if (shareString.length() == 0) {
                                    shareString = getString(R.string.listening_to, ActionBarHelper.getTitle(Audio86871.this, actionBarStyle));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);
                             } else {
                                 Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                         Toast.LENGTH_LONG).show();
                             }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) startActivity(shareIntent);
                    }
                    break;
                case 6: // show track info
                    AudioItem item3 = null;
                    if (playlist != null) {
                        item3 = playlist.getItem(index);
                        if (item3 != null) {
                            item3.getType().isLiveStream();
                            gettingTrackInfo = item3;
                            // showDialog leads to onPrepareDialog, which starts the info task for
                            // gettingTrackInfo.
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                case 11: // download track and start playing
                    if (playlist != null) {
                        AudioItem item11 = playlist.getItem(index);
                        // Only downloadable, non-live items; with the cache service bound the call
                        // is direct, otherwise an intent starts AudioCacheService with AUTOPLAY
                        // true.
                        if (item11 != null && item11.isDownloadable() && !item11.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item11.getUri(), false, true);
                            } else {
                                Intent cacheIntent = new Intent("com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI", item11.getUri());
                                cacheIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.AUTOPLAY", true);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                case 12: // download track
                    if (playlist != null) {
                        AudioItem item12 = playlist.getItem(index);
                        // Same as group 11 but with auto-play off in both the direct call and the
                        // intent.
                        if (item12 != null && item12.isDownloadable() && !item12.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item12.getUri(), false, false);
                            } else {
                                Intent cacheIntent = new Intent("com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI", item12.getUri());
                                cacheIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                case 13: // cancel download
                    // Cancelling needs the bound cache service; there is no intent fallback.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item13 = playlist.getItem(index);
                        if (item13 != null) {
                            audioCacheService.cancelDownload(item13.getUri());
                        }
                    }
                    break;
                case 14: // play now
                    playTrack(index);
                    break;
                // Group 15 plays the row exactly like group 14.
                case 15:
                    playTrack(index);
                    break;
                case 16: // pause
                    if (audioService != null && playlist != null) {
                        boolean isCurrentTrack = false;
                        // Pause, stop and restart act only when the row is the current track of
                        // the playlist the service is using.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) isCurrentTrack = true;
                        if (isCurrentTrack) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case 17: // stop
                    if (audioService != null && playlist != null) {
                        boolean isCurrentTrack = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) isCurrentTrack = true;
                        if (isCurrentTrack) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case 18: // restart track
                    if (audioService != null && playlist != null) {
                        boolean isCurrentTrack = false;
                        boolean handleTrack = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            isCurrentTrack = true;
                        }
                        if (isCurrentTrack) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            // Restart seeks the service to 0 and resets the cached progress; for
                            // any other row only the cached progress is reset, which needs the
                            // cache service.
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(index), 0);
                            }
                            handleTrack = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(index), 0);
                            handleTrack = true;
                        }
                        if (handleTrack) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19: // delete
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteAudio(audioItem.getUri());
                            } else {
                                 Intent cacheIntent = new Intent("com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.DELETE", null,
                                         getApplicationContext(), AudioCacheService.class);
                                 cacheIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI", audioItem.getUri());
                                 startService(cacheIntent);
                            }
                        }
                    }
                    break;
                default:
                    // Unknown group ids go to the superclass and skip handled = true.
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
             // Id -1 is passed on unchanged.
             handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * 当活动第一次启动的时候调用。初始化活动的窗口，并建立一个活动界面。
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.music_controls);
            // -1 keeps the inflated layout's own id, so findViewById for play, pause and the other
            // controls below finds them.
            musicControls.setInflatedId(-1);
            View v = musicControls.inflate();
            if (v == null) {
                musicControls.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView)v.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                       String themeColor = "#bebebe";
                       titleView.setTextColor(ColorParser.parse(themeColor));
                    } catch (IllegalArgumentException e) {
                        // Keep the default text color.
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

        ImageButton skipPrevButton = (ImageButton)findViewById(R.id.prev);
        if (skipPrevButton != null) {
            skipPrevButton.setOnClickListener(this);
        }

        ImageButton skipNextButton = (ImageButton)findViewById(R.id.next);
        if (skipNextButton != null) {
            skipNextButton.setOnClickListener(this);
        }

        View indicatorButton = findViewById(R.id.indicator_shuffle_box);
        if (indicatorButton != null) {
            indicatorButton.setOnClickListener(this);
        }

        View repeatButton = findViewById(R.id.indicator_repeat_box);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        // The style is looked up only once. Later onStart calls reuse it through updateTheme.
        if (actionBarStyle == -1) {
            actionBarStyle = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setup(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
             ActionBarHelper.applyTheme(this, actionBar, actionBarStyle);
        }

        ListView listView = getListView();
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        View backgroundView = findViewById(R.id.background_frosting);

        if (backgroundView != null) {
            // Translucent grey, as AARRGGBB.
            int bgColor = 0x7f333333;
            backgroundView.setBackgroundColor(bgColor);
        }

        /*
         * Restore saved values.
         */
        boolean restoredTrackInfo = false;
        // Restores the track-info dialog contents, the title, the spinner flags and expandability
        // saved by onSaveInstanceState.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            gettingTrackInfo = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackInfo != null) restoredTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) setTrackTitle(statusText);
            shouldStartProgressDialog = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Cleared here, so onCreate never starts a track by itself.
        autoPlayPending = false;
        // While the manager is already loading, no new request is sent; its broadcast will deliver
        // the playlist.
        if (! Audio86871_PlaylistManager.isLoading(this)) {
            /*
             * Check to see if playlist can be expanded
             */
            playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio86871_track_types, R.array.Audio86871_track_files);
            if (playlistIsExpandable) {
                needRefreshAction = true;
                // Restored or open track info forces tolerance 0; otherwise a saved file up to
                // 86,400,000 ms (24 h) old is accepted.
                long loadTolerance = (showingTrackInfo || restoredTrackInfo) ? 0 : (24*60*60*1000);
                loadPlaylist(loadTolerance);
            } else {
                // Non-expandable playlists are built at once from the resource arrays with the
                // preferred modes and bound immediately.
                playlist = new PlaylistExpander(this)
                                   .setUri("Audio86871/playlist_515306_530702_86871")
                                   .setResources(this, R.array.Audio86871_track_files,
                                     R.array.Audio86871_track_titles, R.array.Audio86871_track_descriptions,
                                     R.array.Audio86871_track_types)
                                   .setBuildMode(PlaylistBuildMode.AUTOMATIC)
                                   .setPlayOrder(getShuffleMode())
                                   .setRepeatMode(getRepeatMode())
                                   .setOwner(getClass().getName())
                                   .build();
                bindListAdapter(listView);
            }
        } else {
            /*
             * Update needRefreshAction, in case it has changed since last starting.
             */
            if (savedInstanceState == null) {
                // Only a fresh start re-evaluates expandability; after recreation the saved flags
                // are kept.
                playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio86871_track_types, R.array.Audio86871_track_files);
                needRefreshAction = playlistIsExpandable;
            }
            if (Audio86871_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }
        /*
         * Set the stream to the music stream. The advantage of this is that when the user presses the
         * volume controls, they are automatically controlling the music stream volume.
         */
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

        ScreenHelper.init(this);

        WindowManager wm;
        wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) rotation = display.getRotation();

    }

    /**
     * 当显示上下文菜单时调用。
     *
     * @param menu 要显示的上下文菜单
     * @param v 如果是上下文菜单被显示在一个视图已经注册了，那么它是这个参数；可能为null。
     * @param menuInfo 关于正在显示的上下文菜单的附加信息可为null
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast assumes the menu comes from the list view registered in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getName());
                // Item ids are adapter positions, not playlist indexes; onContextItemSelected adds
                // listOffset back. Groups 1 to 4 and 6 match the cases there.
                menu.add(6, info.position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry appears only on devices with telephony.
            if (supportRingtone && hasTelephony()) menu.add(1, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);
            if (supportNotificationSound) menu.add(2, info.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            if (supportAlarmSound) menu.add(3, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            if (supportShareTrack) menu.add(4, info.position, Menu.NONE, R.string.audio_context_menu_share);
        }
    }

    /**
     * 创建给定唯一ID的对话框。
     *
     * @param id 对话框的唯一ID
     * @return The newly created dialog
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        LayoutInflater inflater;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogFactory.create(this);
                break;
            case DIALOG_TRACK_INFO:
                inflater = LayoutInflater.from(this);
                // The inflated layout is kept in trackInfoLayout so onPrepareDialog can fill it
                // and onSaveInstanceState can read its scroll offset.
                trackInfoLayout = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                                                      .setView(trackInfoLayout)
                                                      .setPositiveButton(android.R.string.ok, new OkClickListener(this))
                                                      .setOnCancelListener(new InfoCancelListener(this))
                                                      .create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                // Indeterminate spinner shown while an info task runs; cancelling goes to
                // ProgressCancelListener.
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new ProgressCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * 注册了 options menu被创建，包括组和显示顺序中的项目。
     *
     * @param menu 活动的options menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (supportShare) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    // The share text is fixed here, when the menu is created.
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        
        inflater.inflate(R.menu.default_options_menu, menu);
        
        // refresh stays null when the action is not needed, so showRefreshSpinner only records the
        // request.
        if (needRefreshAction) {
            refresh = menu.findItem(R.id.refresh);
            // Replays a spinner requested before the menu existed.
            if (shouldStartProgressDialog) showRefreshSpinner();
        } else {
            refresh = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 当活动将被破坏时调用。取消的任何待处理任务和清理引用。
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService temp = audioService;
        // Cancels a track-info task that may still be loading, then drops references to the
        // service and the album-art drawables.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfo = null;
        audioService = null;
        if (defaultAlbumArt != null) {
            defaultAlbumArt.setImageDrawable(null);
            defaultAlbumArt.setBackgroundDrawable(null);
            defaultAlbumArt = null;
        }
    }

    /**
     * 调用当用户点击一个列表项。播放被点击的曲目。
     *
     * @param l 列表视图
     * @param v 点击项的视图
     * @param position 点击项的位置
     * @param id 项目的行id
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A row tap plays that track; a negative index is ignored.
        int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * 是调用当用户选择一个选项菜单中的项目时。
     *
     * @param item 选择项目
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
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
            // Shuffle items leave handled false, so the item also goes to ActionBarHelper and the
            // superclass.
            case R.id.shuffle_mode_on:
                applyShuffleMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                applyShuffleMode(PlayOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat items act only with a playlist; without one they fall through to the
                // helper.
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        
        if (!handled) {
            // The helper goes first; the superclass sees only items the helper declines.
            handled = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * 当活动暂停时被调用。保存列表的位置。
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // Saving here keeps the scroll position for the next bindListAdapter.
        saveListPosition();
        // onRetainNonConfigurationInstance sets this flag; each pause resets it.
        configurationChanged = false;
    }

    /**
     * 初始化对话框中之前它指定到用户。
     *
     * @param id 对话框的唯一的id
     * @param dialog 对话框
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Filled only while showingTrackInfo is set and the layout exists; each optional field
            // hides its heading, line and text when empty.
            if (showingTrackInfo && trackInfoLayout != null) {
                TextView textView = (TextView)trackInfoLayout.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View heading = trackInfoLayout.findViewById(R.id.artist_heading);
                View line = trackInfoLayout.findViewById(R.id.artist_line);
                textView = (TextView)trackInfoLayout.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }
                heading = trackInfoLayout.findViewById(R.id.album_heading);
                line = trackInfoLayout.findViewById(R.id.album_line);
                textView = (TextView)trackInfoLayout.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }
                heading = trackInfoLayout.findViewById(R.id.year_heading);
                line = trackInfoLayout.findViewById(R.id.year_line);
                textView = (TextView)trackInfoLayout.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }
                heading = trackInfoLayout.findViewById(R.id.shoutcast_heading);
                line = trackInfoLayout.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoLayout.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);

                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);

                    if (textView != null) textView.setVisibility(View.GONE);
                }
                heading = trackInfoLayout.findViewById(R.id.description_heading);
                line = trackInfoLayout.findViewById(R.id.description_line);
                textView = (TextView)trackInfoLayout.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);

                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView scrollview = (ScrollView)trackInfoLayout.findViewById(R.id.scrollview);
                        if (scrollview != null) {
                            // Posted to the scroll view, so the runnable runs after the current
                            // layout pass.
                            scrollview.post(new ScrollToBottomRunnable(this, scrollview));
                        }
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);

                    if (textView != null) textView.setVisibility(View.GONE);
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Starts one of three info tasks: live stream, bundled asset or file; the task is kept
            // in trackInfoTask so onDestroy can cancel it.
            final AudioItem audioItem = gettingTrackInfo;
            if (audioItem != null) {
                if (audioItem.getType().isLiveStream()) {
                    gettingTrackInfo = audioItem;
                    RemoteInfoListener listener = new RemoteInfoListener(this, audioItem);
                    LiveStreamTask liveStreamTask = new LiveStreamTask(listener);
                    trackInfoTask = liveStreamTask;
                    liveStreamTask.execute(new String[] { audioItem.getUri() });
                } else {
                    gettingTrackInfo = audioItem;
                    TrackInfoListener listener = new TrackInfoListener(this, audioItem);
                    if (audioItem.isAsset()) {
                        MetadataLoaderTask metadataTask = new MetadataLoaderTask(listener);
                        trackInfoTask = metadataTask;
                        try {
                            String assetPath = audioItem.getUri();
                            String assetFolder = playlist != null ? playlist.getFolder() : null;
                            // Asset paths get the playlist folder as a prefix when it is
                            // non-empty; folder a and URI b.mp3 give a/b.mp3.
                            if (assetFolder != null && !"".equals(assetFolder)) {
                                assetPath = assetFolder + "/" + assetPath;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(assetPath);
                            metadataTask.execute(new AssetFileDescriptor[] { fd });
                        } catch (IOException e) {
                            // On an open failure the task and item are cleared and the failure
                            // runnable is posted rather than run inline.
                            e.printStackTrace();
                            trackInfoTask = null;
                            gettingTrackInfo = null;
                            if (handler != null) handler.post(new ItemInfoFailedRunnable(this, audioItem));
                        }
                    } else {
                        FileTrackInfoTask fileTask = new FileTrackInfoTask(listener);
                        trackInfoTask = fileTask;
                        fileTask.execute(new String[] { audioItem.getUri() });
                    }
                }
            } else {
                // Without an item, NoItemRunnable is posted to the handler.
                if (handler != null) handler.post(new NoItemRunnable(this));
            }
        }
    }

    /**
     * 在显示选项菜单之前调用。选中当前的混洗模式和重复模式。
     *
     * @param menu 将要显示的选项菜单menu
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu item matching the stored shuffle mode; only SEQUENTIAL maps to off.
        MenuItem mode = menu.findItem(R.id.shuffle_mode);
        if (mode != null) {
            SubMenu modeSubMenu = mode.getSubMenu();
            if (modeSubMenu != null) {
                PlayOrder shuffleMode = getShuffleMode();
                int itemId = R.id.shuffle_mode_off;
                if (shuffleMode == PlayOrder.SEQUENTIAL) itemId = R.id.shuffle_mode_off;
                else itemId = R.id.shuffle_mode_on;
                MenuItem item = modeSubMenu.findItem(itemId);
                if (item != null) item.setChecked(true);
            }
        }
        MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
        if (repeatMode != null) {
            SubMenu repeatModeSubMenu = repeatMode.getSubMenu();
            if (repeatModeSubMenu != null) {
                RepeatMode currentMode = getRepeatMode();
                int itemId = R.id.repeat_mode_off;
                // Any mode outside the three checks repeat off.
                switch (currentMode) {
                    case OFF:
                        itemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                    default:
                        itemId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem item = repeatModeSubMenu.findItem(itemId);
                if (item != null) item.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * 当活动将重新启动时被调用。如果播放列表可以扩展，根据播放列表管理器的状态扩展或加载播放列表。
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists refresh: EXPANDED status expands again, SAVED reloads a file
        // up to one day old; other statuses do nothing.
        if (playlistIsExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Audio86871_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24*60*60*1000);
            }
        }
    }

    /**
     * 恢复列表的状态。
     *
     * @param savedInstanceState 一束包含之前保存的活动值。
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, which runs after this and applies it to the list.
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * Called when the activity resumes. Restores the list state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        /*
         * If we have a list state, re-apply it to the list.
         */
        if (listState != null) {
            // Cleared after use so a later resume does not scroll back.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }

    /**
     * Called when the activity is being recreated for a configuration change.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks recreation for a configuration change; the next onPause clears the flag.
        configurationChanged = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list state and the state of the track info dialog.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);
        /*
         * Save the list state.
         */
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

        if (gettingTrackInfo != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", gettingTrackInfo);
        }

        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is saved only while the dialog is showing; otherwise onCreate restores
        // 0.
        if (showingTrackInfo && trackInfoLayout != null) {
            View scrollview = trackInfoLayout.findViewById(R.id.scrollview);
            if (scrollview != null) {
                trackInfoScrollY = scrollview.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady",shouldStartProgressDialog);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);

        savedInstanceState.putString("StatusText", statusText);

    }

    /**
     * 绑定到音频服务，注册各种服务消息的广播接收器，并更新进度条。
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), actionBarStyle);
        selectedPlayer = PodcastPreferences.getPlayerType(this);
        // One bind per start: audioServiceRequested blocks a second bind until onStop clears it.
        if (!audioServiceConnected && ! audioServiceRequested) {
            audioServiceRequested = true;
            Intent intent = new Intent("com.Garvalix.Maher.Al.Mueaqly.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created only when null and onStop unregisters and nulls it, so each
        // start and stop pair registers each receiver once.
        if (audioServiceReceiver == null) {
            IntentFilter playbackFilter = new IntentFilter("com.Garvalix.Maher.Al.Mueaqly.broadcast.STATE_CHANGED");
            playbackFilter.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.NOW_PLAYING_TEXT_CHANGED");
            playbackFilter.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.POSITION_CHANGED");
            playbackFilter.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.TRACK_CHANGED");
            playbackFilter.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.ERROR");
            playbackFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio86871$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, playbackFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio86871$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter playlistManagerFilter = new IntentFilter(
                    "com.Garvalix.Maher.Al.Mueaqly.Audio86871.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86871.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86871.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86871.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86871.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio86871$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistManagerFilter);
            }
        }
        // The seek bar reflects the service state at once, before any broadcast arrives.
        updateSeekBar();
    }

    /**
     * 当活动将停止时被调用。保存播放列表，取消待处理的任务，解除与音频服务的绑定，并释放所有接收器。
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Expandable playlists are saved on stop unless a save is already running.
        if (playlistIsExpandable && !Audio86871_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (backgroundTask != null) {
            backgroundTask.cancel(true);
            backgroundTask = null;
        }
        // Unbinding also when only requested matches the bind made in onStart or playTrack.
        if (audioServiceConnected || audioServiceRequested) {
            unbindService(audioServiceConnection);
            audioServiceConnected = false;
            audioServiceRequested = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // View references are dropped; setTrackTitle and updateSeekBar look them up again.
        trackTitleView = null;
        seekBar = null;
        // Clears any spinner; onRestart decides whether to expand again.
        hideRefreshSpinner();
        ActivityTracker.onStop(this);
    }

    /**
     * 当用户离开活动时调用。
     */
    @Override
    protected void onUserLeaveHint() {
        AudioService temp = audioService;
    }
}
