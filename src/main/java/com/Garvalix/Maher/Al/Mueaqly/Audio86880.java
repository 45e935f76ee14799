/*
 * Shows a bundled audio playlist in a list screen with play, pause, seek, shuffle and repeat
 * controls, and drives playback through a bound AudioService. The playlist is either built
 * straight from resource arrays or, when expandable, loaded, expanded and saved by
 * Audio86880_PlaylistManager, which passes the result back through its static current playlist and
 * PLAYLIST_* broadcasts caught by Audio86880$PlaylistManagerReceiver. Service state, position and
 * title updates arrive at Audio86880$AudioServiceReceiver, which calls back into the
 * package-private fields and methods here. onStart binds the service and registers all receivers;
 * onStop saves, unbinds and unregisters them. Shuffle and repeat modes persist in shared
 * preferences, and the list scroll position in the activity's own preferences.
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
 * The activity is its own click listener, so onClick handles every transport, shuffle and repeat
 * button wired up in onCreate.
 */
public class Audio86880 extends SherlockListActivity implements View.OnClickListener {

    private static boolean initialFlag = true;

    /**
     * True when the resource arrays describe a playlist that must go through
     * Audio86880_PlaylistManager instead of being built directly; kept across recreation as
     * PlaylistIsExpandable.
     */
    private boolean playlistExpandable;
    private PrimaryCacheRefreshTask loadTask;
    private View trackInfoView;

    /**
     * serviceBound and bindRequested together stop onStart and playTrackAt from binding a second
     * time before the connection reports back; onStop unbinds when either is set and then clears
     * both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    private Audio86880$AudioServiceReceiver audioServiceReceiver;
    private Audio86880$PlaylistManagerReceiver playlistReceiver;
    private MenuItem refreshMenuItem;
    /**
     * Set when a spinner is requested before the refresh menu item exists. onCreateOptionsMenu
     * then shows it once the item is created, and the flag survives recreation as
     * StartProgressWhenActionReady.
     */
    private boolean progressShowing;
    /**
     * Added to list row positions to turn them into playlist indexes in clicks and context menu
     * actions.
     */
    private int playlistOffset;
    private TextView trackTitleView;
    TextView currentTimeView;
    private TextView totalTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageView frostingView;
    AudioService audioService;
    private Audio86880$SetRingtoneReceiver ringtoneReceiver;
    /**
     * Whether the refresh menu item is kept; onCreate sets it only for expandable playlists.
     */
    private boolean needRefreshAction;
    Playlist playlist;
    PendingTask pendingTask;
    private boolean retainingConfig;
    SeekBar seekBar;
    /**
     * -1 until onCreate resolves the theme through ActionBarHelper; also used when building share
     * text.
     */
    int themeId = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast statusToast = null;
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * List scroll state taken in onRestoreInstanceState and applied once in onResume, then cleared
     * so later resumes keep the user's position.
     */
    private Parcelable listState;
    /**
     * Metadata shown in TRACK_INFO_DIALOG. These fields are saved and restored with instance state
     * so the dialog can be filled again after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the track info dialog; captured only while the dialog is showing.
     */
    int trackInfoScrollY;
    boolean showingTrackInfo;
    /**
     * Item whose metadata GETTING_TRACK_INFO_DIALOG is fetching. A non-null value after recreation
     * makes onCreate load the playlist with a max age of 0.
     */
    AudioItem gettingTrackItem;
    /**
     * The running metadata task, cancelled in onDestroy.
     */
    TrackInfoTask infoTask;
    /**
     * When set, refreshList starts track 0 if the service is stopped or is active on another
     * playlist; onCreate clears it and refreshList clears it after one check.
     */
    boolean needsPositionRestore;
    boolean cacheServiceBound;
    AudioCacheService audioCacheService;
    /**
     * Switches for the context menu entries and the share action; the selection handlers check the
     * same flags again before acting.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = true;
    /**
     * Connection objects passed to bindService; both are created with this activity.
     */
    private ServiceConnection serviceConnection = new PlaybackServiceConnection22(this);
    private ServiceConnection secondConnection = new PrimaryCacheConnection(this);
    
    /**
     * Dialog ids used with showDialog, onCreateDialog and onPrepareDialog.
     */
    private static final int ABOUT_DIALOG = 0;
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int GETTING_TRACK_INFO_DIALOG = 3;

    /**
     * Context menu group ids. The group picks the action, while the item id carries the row
     * position; see onContextItemSelected.
     */
    private static final int SET_RINGTONE_CONTEXT_ITEM = 1;
    private static final int SHOW_TRACK_INFO_CONTEXT_ITEM = 6;
    private static final int SHARE_TRACK_CONTEXT_ITEM = 4;
    private static final int SET_NOTIFICATION_SOUND_CONTEXT_ITEM = 2;
    private static final int SET_ALARM_SOUND_CONTEXT_ITEM = 3;
    private static final int PLAY_ITEM = 14;
    private static final int ENQUEUE_ITEM = 15;
    private static final int PAUSE_ITEM = 16;
    private static final int STOP_ITEM = 17;
    private static final int RESET_POSITION_ITEM = 18;
    private static final int DOWNLOAD_AND_PLAY_CONTEXT_ITEM = 11;
    private static final int DOWNLOAD_CONTEXT_ITEM = 12;
    private static final int CANCEL_DOWNLOAD_CONTEXT_ITEM = 13;
    private static final int DELETE_FROM_CACHE_CONTEXT_ITEM = 19;
    
    /**
     * Display rotation at creation, or -1 if no display was available.
     */
    private int rotation = -1;
    
    private final Handler handler = new Handler();
    
    boolean keepFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // Inflates the playback controls into the stub and tints the title; if inflation yields
        // nothing the stub is hidden instead.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            
            if (inflated != null) {
            	TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
            	
            	if (trackTitle != null) {
            		try {
            			trackTitle.setTextColor(ColorParser.parse("#bebebe"));
            		} catch (IllegalArgumentException e) {
            			//Invalid color definition, ignore it.
            		}
            	}
            } else {
            	stub.setVisibility(View.GONE);
            }
        }

        boolean loadingPlaylist = false;

        playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        pauseButton = (ImageButton) findViewById(R.id.pause);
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
        
        View shuffleButton = findViewById(R.id.indicator_shuffle_box);
        if (shuffleButton != null) {
        	shuffleButton.setOnClickListener(this);
        }
        
        View repeatButton = findViewById(R.id.indicator_repeat_box);
        if (repeatButton != null) {
        	repeatButton.setOnClickListener(this);
        }

        // Resolved only on the first onCreate of this instance, while themeId is still -1.
        if (themeId == -1) {
        	themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        
        if (actionBar != null) {
			ActionBarHelper.setup(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        
        ListView list = this.getListView();
        
        registerForContextMenu(list);
        
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
    		//ARGB = 0x7F333333
    		frosting.setBackgroundColor(0x7F333333);
        }
        
        // Becomes true when a track info fetch was in progress before recreation, so the playlist
        // is reloaded fresh.
        boolean needPlaylistRefreshed = false;

        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	
        	gettingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
        	
        	if (gettingTrackItem != null) {
        		needPlaylistRefreshed = true;
        	}
        	
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			// The last title text is restored so the controls show it before the service reports
			// again.
			statusText = savedInstanceState.getString("StatusText");
			
			if (statusText != null) {
				setTrackTitle(statusText);
			}
        	
            progressShowing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");            
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        needsPositionRestore = false;
        
        // A new load starts only when the playlist manager is idle. Otherwise the running load or
        // expand will broadcast its result to the receiver registered in onStart.
        if (!Audio86880_PlaylistManager.isLoadingOrExpanding(this)) {
	        playlistExpandable = Playlist.isExpandable(this, R.array.Audio86880_track_types, 
	        		R.array.Audio86880_track_files);
	        
	        if (playlistExpandable) {
				needRefreshAction = true;
				
				long loadMaxAge = 86400000L; //One day

				//Load a fresh playlist when track info is being shown or fetched
				if (showingTrackInfo || needPlaylistRefreshed) {
					loadMaxAge = 0L;
				}

        		// The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED when the
        		// saved copy is older than loadMaxAge; the receiver then expands the playlist.
        		loadPlaylist(loadMaxAge);
	        } else {
	            // Non-expandable playlists are built synchronously from the four resource arrays
	            // and shown at once, with no round trip to the playlist manager.
	            playlist = new PlaylistExpander(this)
	            	.setUri("Audio86880/playlist" + "_515306_530702" + "_86880")
		        	.setResources(this, R.array.Audio86880_track_files, R.array.Audio86880_track_titles, R.array.Audio86880_track_descriptions,
	            			R.array.Audio86880_track_types)
	            	.setBuildMode(PlaylistBuildMode.AUTOMATIC)
	            	.setPlayOrder(getShuffleMode())
	            	.setRepeatMode(getRepeatMode())
	            	.setOwner(getClass().getName())
	            	.build();
	            refreshList(list);
	        }
        } else {
        	// Without saved state the expandable flag is computed here; with saved state it was
        	// already restored above.
        	if (savedInstanceState == null) {
        		playlistExpandable = Playlist.isExpandable(this, R.array.Audio86880_track_types, 
		        		R.array.Audio86880_track_files);
	        	
        		needRefreshAction = playlistExpandable;
        	}
        	
        	// Only an expand shows the spinner; a load in progress does not.
        	loadingPlaylist = Audio86880_PlaylistManager.isExpanding(this);
        	
        	if (loadingPlaylist) {
        		showProgressAction();
        	}
        }

        // Makes the hardware volume keys change media volume on this screen.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        ScreenHelper.init(this);

        Display sysDisplay = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (sysDisplay != null) {
            rotation = sysDisplay.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	
    	// Each entry uses its action constant as group id and the row position (not the playlist
    	// index) as item id, and onContextItemSelected adds playlistOffset back. For example,
    	// sharing row 3 gives group SHARE_TRACK_CONTEXT_ITEM and item id 3.
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		//If playlist offset is 100, your selection of 0 is actually track #100
		int actualPosition = info.position + this.playlistOffset;
		
		// Rows outside the playlist get no header and no entries.
		if (playlist != null && playlist.isValidIndex(actualPosition)) {
	    	AudioItem item = playlist.getItem(actualPosition);
	
	    	if (item != null) {
	        	menu
	        	.setHeaderTitle(item.getTitle());
	        	
	        	menu
	        	.add(SHOW_TRACK_INFO_CONTEXT_ITEM, info.position, 0, R.string.audio_context_menu_track_info);
	    	} else {
	    		menu
	    		.setHeaderTitle(R.string.audio_context_menu_title);
	    	}
	    	
	    	// The ringtone entry also requires a phone radio, since hasPhoneRadio reports false
	    	// for PHONE_TYPE_NONE devices.
	    	if (ringtoneMenuEnabled && hasPhoneRadio()) {
	    		menu
	    		.add(SET_RINGTONE_CONTEXT_ITEM, info.position, 0, R.string.audio_context_menu_ringtone);
	    		
	    	}

			if (notificationMenuEnabled) {
	        	menu
	        	.add(SET_NOTIFICATION_SOUND_CONTEXT_ITEM, info.position, 0, R.string.audio_context_menu_notification_sound);
			}

	    	if (alarmMenuEnabled) {
				menu
				.add(SET_ALARM_SOUND_CONTEXT_ITEM, info.position, 0, R.string.audio_context_menu_alarm_sound);
	    	}
	    	
	    	if (shareMenuEnabled) {
	    		menu
	    		.add(SHARE_TRACK_CONTEXT_ITEM, info.position, 0, R.string.audio_context_menu_share);
	    	}
		}
    }
    
    	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        
    	// The share intent is built once here, so it reflects the track playing when the menu was
    	// created.
    	if (shareActionEnabled) {
	        MenuItem item = menu.findItem(R.id.share);
	        
	        if (item != null) {
	        	ShareActionProvider share = (ShareActionProvider) item.getActionProvider();
	        	
	        	if (share != null) {
	        		share.setShareHistoryFileName("share_history.xml");
	        		Intent shareIntent = createShareIntent();
	        		share.setShareIntent(shareIntent);
	        	}
	        }
        } else {
        	menu.removeItem(R.id.share);
        }
        
        inflater.inflate(R.menu.default_options_menu, menu);
        
        // The refresh item is only kept when the playlist can be refreshed; a spinner requested
        // earlier is shown now that the item exists.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);	

            if (progressShowing) {
            	showProgressAction();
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
		
		// Cancelling the metadata task and dropping the service reference stops callbacks from
		// touching a destroyed activity.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		
		gettingTrackItem = null;
		
		audioService = null;

        // Image and background drawables are released from the frosting view before the reference
        // is dropped.
        if (frostingView != null) {
        	frostingView.setImageDrawable(null);
        	frostingView.setBackgroundDrawable(null);
        	frostingView = null;
        }
    }

    @Override
    public void onBackPressed() {
    	ActivityTracker.onBackPressed(this);
    	super.onBackPressed();
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
    	//If playlist offset is 100, your selection of 0 is actually track #100
    	if (position + playlistOffset >= 0) {
    		playTrackAt(position + playlistOffset);
    	}
    
    	super.onListItemClick(list, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = false;
    	
        switch (item.getItemId()) {
            case R.id.refresh:
		        // The scroll position is saved before the playlist is rebuilt, so refreshList can
		        // restore it afterwards.
		        saveListPosition();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
            	handled = true;
    	        startActivity(this.createShareIntent());
    	        break;
                
            case R.id.shuffle_mode_on:
            	// handled stays false, so after the mode is switched the item is still offered to
            	// ActionBarHelper and then to super.
            	handled = false;
                setShuffleMode(PlayOrder.SHUFFLE, null);
            	break;

            case R.id.shuffle_mode_off:
            	handled = false;
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
            	break;

            case R.id.repeat_mode_off:
            	// Repeat changes from the menu are applied only when a playlist exists.
            	if (playlist != null) {
            		handled = true;
            		setRepeatMode(RepeatMode.OFF, null);
            	}
            	break;
            	
            case R.id.repeat_mode_single:
            	if (playlist != null) {
            		handled = true;
            		setRepeatMode(RepeatMode.ONE_TRACK, null);
            	}
            	break;
            	
            case R.id.repeat_mode_all:
            	if (playlist != null) {
            		handled = true;
            		setRepeatMode(RepeatMode.ALL_TRACKS, null);
            	}
            	break;
            	
            case R.id.goto_current_track:
            	// This item always answers with the no-current-track toast.
            	Toast.makeText(this, R.string.no_current_track,
            			Toast.LENGTH_LONG).show();

            	handled = true;
            	break;

            case R.id.stop:
            	if (audioService != null) {
	        		// Stopping goes through startService with the service's own stop action
	        		// instead of a direct call.
	        		startService(new Intent(audioService.getStopAction(), null, Audio86880.this, audioService.getClass()));
            	}

            	handled = true;
            	break;
                
            default:
            	handled = false;
            	break;
        }
        
        // ActionBarHelper and super see the item only when the switch did not handle it.
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onPause() {
		ActivityTracker.onPause(this);
    	
        super.onPause();
        
		// Saving here keeps the scroll position and current track when the activity is left or
		// recreated.
		saveListPosition();

    	retainingConfig = false;
    }
    
    @Override
    protected void onRestart() {
    	super.onRestart();
    	
    	// For expandable playlists, the saved manager status decides the next step on return:
    	// EXPANDED re-expands, SAVED reloads with a one-day max age, and any other status does
    	// nothing.
    	if (playlistExpandable) {
    		ActivityTracker.onRestart();
    		
	    	PlaylistStatus result = Audio86880_PlaylistManager.readSavedStatus(this);
	        
	        if (result == PlaylistStatus.EXPANDED) {
	        	expandPlaylist();
	        } else if (result == PlaylistStatus.SAVED) {
	        	loadPlaylist(86400000L);
	        }
    	}
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        
    	// The saved list state is applied once and then dropped, so later resumes keep the live
    	// scroll position.
    	if (listState != null) {
			this.getListView().onRestoreInstanceState(listState);
			listState = null;
    	}
    	
		ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
		// Marks that a configuration change is in progress; onPause clears the flag again.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

		// listState is also kept in the field, so onResume can reuse it if the activity is not
		// recreated.
		listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
		
		if (gettingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackItem);
		}
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// The dialog's scroll offset is read only while the track info dialog is showing;
		// otherwise the last stored value is saved.
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean(
				"StartProgressWhenActionReady", progressShowing);

		outState
		.putBoolean("NeedRefreshAction", needRefreshAction);
		
		outState
		.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		
		outState.putString("StatusText", statusText);
    }
    
    @Override
    protected void onStart() {
        super.onStart();

		ActivityTracker.onStart(this);
        
        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.updateTheme(actionBar, themeId);
        
    	playerType = PodcastPreferences.getPlayerType(this);
    	
    	// bindRequested guards against a second bind while the first is still pending; the extra
    	// asks for player type 0.
    	if (!serviceBound && !bindRequested) { 
    		bindRequested = true;
    		
    		Intent i = new Intent("com.Garvalix.Maher.Al.Mueaqly.audio.action.START", null, this, AudioService.class);
			i.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.PLAYER_TYPE", 0);
	    	
    		bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
    	}
    	
    	// Each receiver is created and registered only when it is null; onStop unregisters it and
    	// clears it, so every start registers exactly one of each.
    	if (audioServiceReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.Garvalix.Maher.Al.Mueaqly.broadcast.STATE_CHANGED");
	        filter.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.POSITION_CHANGED");
	        filter.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.TRACK_CHANGED");
	        filter.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        
	        audioServiceReceiver = new Audio86880$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) {
		        registerReceiver(audioServiceReceiver, filter);
	        }
    	}
    	
    	if (ringtoneReceiver == null) {
        	//Create and register the ringtone receiver
        	IntentFilter ringtoneFilter =
        		new IntentFilter("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.RINGTONE_SET");
        	ringtoneFilter.addAction("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.ERROR");
        	ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

        	ringtoneReceiver = new Audio86880$SetRingtoneReceiver(this);
        	if (ringtoneReceiver != null) {
        		registerReceiver(ringtoneReceiver, ringtoneFilter);
        	}
    	}
    	
    	if (playlistReceiver == null) {
        	//Create and register the Playlist Manager receiver
        	IntentFilter playlistFilter = new IntentFilter(
    			"com.Garvalix.Maher.Al.Mueaqly.Audio86880.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	playlistFilter.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86880.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	playlistFilter.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86880.PlaylistManager.broadcast.PLAYLIST_SAVED"); 
        	playlistFilter.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86880.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	playlistFilter.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86880.PlaylistManager.broadcast.ERROR");
        	playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	
        	playlistReceiver = new Audio86880$PlaylistManagerReceiver(this);

        	if (playlistReceiver != null) {
	        	registerReceiver(playlistReceiver, playlistFilter);
        	}
    	}
    	
    	// Brings the controls up to date right away, without waiting for the next broadcast.
    	refreshPlaybackUi();
    	
    }

    @Override
    protected void onStop() {
        super.onStop();

		// The playlist is saved on stop only when the manager is not already saving or expanding
		// it.
		if (playlistExpandable && !Audio86880_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		
		// Unbinding also covers a bind that is still pending, and both flags are reset so onStart
		// binds again.
		if (serviceBound || bindRequested) {
    		unbindService(serviceConnection);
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

    	if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
    	}
    	
    	// Views cached here are dropped so they are looked up again after the next start; a null
    	// trackTitleView also makes refreshPlaybackUi reload the title from the service.
    	trackTitleView = null;
    	
    	seekBar = null;
    	
    	// Clears the spinner and any deferred spinner request.
    	hideProgressAction();
    	
		ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch(id) {
		case ABOUT_DIALOG: {
			dialog = AboutDialogFactory.create(this);
			break;
		}
		
		case TRACK_INFO_DIALOG: {
			LayoutInflater inflater = LayoutInflater.from(this);
			// The inflated view is kept in trackInfoView so onPrepareDialog and
			// onSaveInstanceState can reach its fields and scroll view.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new PrimaryDialogClickListener(this))
			.setOnCancelListener(new PrimaryDialogCancelListener(this))
			
			.create();
			
			break;
		}
		
    case GETTING_TRACK_INFO_DIALOG: {
            
    	// Indeterminate progress dialog shown while onPrepareDialog's metadata task runs;
    	// cancelling it goes to PrimaryLoadCancelListener.
    	dialog = new ProgressDialog(this);
    	
        ((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
        ((ProgressDialog) dialog).setIndeterminate(true);
        
        dialog.setOnCancelListener(new PrimaryLoadCancelListener(this));
        
        break;
    }

		default: {
			dialog = super.onCreateDialog(id);
			break;
		}
		}
		
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == TRACK_INFO_DIALOG) {
			// Fields are filled only while showingTrackInfo is set and the view exists.
			if (showingTrackInfo && trackInfoView != null) {
				TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
				
				if (title != null) {
					// An empty or missing title falls back to the no-title string instead of
					// hiding the row.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						title.setText(trackInfoTitle);						
					} else {
						title.setText(getString(R.string.track_has_no_title));						
					}
				}
				
				View artistHead = (View) trackInfoView.findViewById(R.id.artist_heading);
				View artistDivider = (View) trackInfoView.findViewById(R.id.artist_line);
				TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
					
				// Each metadata field below follows the same rule: heading, divider and text are
				// shown when the value is non-empty, and all three are hidden otherwise.
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHead != null) {
						artistHead.setVisibility(View.VISIBLE);
					}
					
					if (artistDivider != null) {
						artistDivider.setVisibility(View.VISIBLE);
					}
					
					if (artist != null) {
						artist.setText(trackInfoArtist);
						artist.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHead != null) {
						artistHead.setVisibility(View.GONE);
					}
					
					if (artistDivider != null) {
						artistDivider.setVisibility(View.GONE);
					}
					
					if (artist != null) {
						artist.setVisibility(View.GONE);
					}				
				}

				View albumHead = (View) trackInfoView.findViewById(R.id.album_heading);
				View albumDivider = (View) trackInfoView.findViewById(R.id.album_line);
				TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHead != null) {
						albumHead.setVisibility(View.VISIBLE);
					}
					
					if (albumDivider != null) {
						albumDivider.setVisibility(View.VISIBLE);
					}
					
					if (album != null) { 
						album.setText(trackInfoAlbum);
						album.setVisibility(View.VISIBLE);					
					}
				} else {
					if (albumHead != null) {
						albumHead.setVisibility(View.GONE);
					}
					
					if (albumDivider != null) {
						albumDivider.setVisibility(View.GONE);
					}
						
					if (album != null) { 
					  	album.setVisibility(View.GONE);						
					}
				}
				
				View yearHead = (View) trackInfoView.findViewById(R.id.year_heading);
				View yearDivider = (View) trackInfoView.findViewById(R.id.year_line);
				TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
				
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHead != null) {
						yearHead.setVisibility(View.VISIBLE);
					}
					
					if (yearDivider != null) {
						yearDivider.setVisibility(View.VISIBLE);
					}
					
					if (year != null) {
						year.setText(trackInfoYear);
						year.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHead != null) {
						yearHead.setVisibility(View.GONE);
					}
					
					if (yearDivider != null) {
						yearDivider.setVisibility(View.GONE);
					}
					
					if (year != null) {
						year.setVisibility(View.GONE);
					}
				}

				View shoutcastHead = (View) trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastDivider = (View) trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHead != null) {
						shoutcastHead.setVisibility(View.VISIBLE);
					}
					
					if (shoutcastDivider != null) {
						shoutcastDivider.setVisibility(View.VISIBLE);
					}
					
					if (shoutcast != null) {
						shoutcast.setText(trackInfoShoutcast);
						shoutcast.setVisibility(View.VISIBLE);						
					}
				} else {
					if (shoutcastHead != null) {
						shoutcastHead.setVisibility(View.GONE);
					}
					
					if (shoutcastDivider != null) {
						shoutcastDivider.setVisibility(View.GONE);
					}
					
					if (shoutcast != null) {
						shoutcast.setVisibility(View.GONE);
					}
				}

				View descriptionHead = (View) trackInfoView.findViewById(R.id.description_heading);
				View descriptionDivider = (View) trackInfoView.findViewById(R.id.description_line);
				TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
				
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHead != null) {
						descriptionHead.setVisibility(View.VISIBLE);
					}
					
					if (descriptionDivider != null) {
						descriptionDivider.setVisibility(View.VISIBLE);
					}
					
					if (description != null) {
						description.setText(trackInfoDescription);
						description.setVisibility(View.VISIBLE);
						
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						
						if (scrollView != null) {
							// The runnable is queued on the scroll view, so it runs after this
							// method has returned and the text has been set.
							scrollView.post(new ScrollToPositionRunnable3(this, scrollView));
						}
					}
				} else {
					if (descriptionHead != null) {
						descriptionHead.setVisibility(View.GONE);
					}

					if (descriptionDivider != null) {
						descriptionDivider.setVisibility(View.GONE);
					}

					if (description != null) {
						description.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == GETTING_TRACK_INFO_DIALOG) {
				// The fetch starts when the dialog is prepared, and the task is chosen by item
				// type: live streams, packaged assets, or other URIs.
				AudioItem item = gettingTrackItem;
				
				if (item != null) {
					if (item.getType().isLiveStream()) {
						//Live stream
						gettingTrackItem = item;
						ShoutcastMetadataCallback callback = new ShoutcastMetadataCallback(this, item);
						LiveStreamTask liveTask = 
							new LiveStreamTask(callback);
						
						infoTask = liveTask;
						
						// Live stream metadata is read from the stream URI, and the result is
						// delivered to ShoutcastMetadataCallback.
						liveTask.execute(item.getUri());
					} else {
						gettingTrackItem = item;
						PrimaryTrackMetadataCallback callback = new PrimaryTrackMetadataCallback(this, item);
						
						if (item.isAsset()) {
							//It is packaged in the APK's assets
							MetadataLoaderTask loaderTask = 
								new MetadataLoaderTask(callback);
							
							infoTask = loaderTask;
							
							try {
								String fromUri = item.getUri();
								String audioFolder = playlist != null ? playlist.getFolder() : null;
								
								// Asset paths are prefixed with the playlist folder when one is
								// set; for example folder "audio" and URI "a.mp3" open
								// "audio/a.mp3".
								if (audioFolder != null && !"".equals(audioFolder)) {
									fromUri = audioFolder + "/" + fromUri;
								}
								
								AssetFileDescriptor afd = this.getAssets().openFd(fromUri);
								loaderTask.execute(new AssetFileDescriptor[] { afd });
							} catch (IOException e) {
			            		e.printStackTrace();
								infoTask = null;
								gettingTrackItem = null;
								
								if (handler != null) {
							 		handler.post(new PrimaryTrackInfoRunnable(this, item));
								}
							}
						} else {
							// Items that are neither live streams nor assets are read from their
							// URI by FileTrackInfoTask.
							FileTrackInfoTask fileTask =
								new FileTrackInfoTask(callback);
							
							infoTask = fileTask;
							
							fileTask.execute(item.getUri());
						}
					}
				} else {
			 		// With no item to fetch, an error toast is posted.
			 		if (handler != null) {
				 		handler.post(new TrackInfoErrorToast2(this));
			 		}
				}
			}
	}
	

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

    	MenuItem item = menu.findItem(R.id.shuffle_mode);
    	
    	if (item != null) {
    		SubMenu shuffleMode = item.getSubMenu();
    		
    		if (shuffleMode != null) {
    			PlayOrder playMode = getShuffleMode();

    			// Any order other than SEQUENTIAL checks the "shuffle on" item.
    			int toCheck = playMode == PlayOrder.SEQUENTIAL ?
    				R.id.shuffle_mode_off : R.id.shuffle_mode_on;
    			
    			MenuItem menuItem = shuffleMode.findItem(toCheck);
    			
    			if (menuItem != null) {
    				menuItem.setChecked(true);
    			}
    		}
    	}
    	
    	item = menu.findItem(R.id.repeat_mode);

    	if (item != null) {
    		SubMenu repeatMode = item.getSubMenu();
    		
    		if (repeatMode != null) {
    			
    			int toCheck = R.id.repeat_mode_off;
    			RepeatMode repeatOption = getRepeatMode();

    			// The repeat submenu checks the item matching the stored mode, with OFF as the
    			// starting choice.
    			switch (repeatOption) {
    				case ALL_TRACKS : {
    					toCheck = R.id.repeat_mode_all;
    					break;
    				}
    				
    				case ONE_TRACK : {
    					toCheck = R.id.repeat_mode_single;
    					break;
    				}
    				
    				case OFF : {
    					toCheck = R.id.repeat_mode_off;
    					break;
    				}
    			}
    			
    			MenuItem menuItem = repeatMode.findItem(toCheck);
    			
    			if (menuItem != null) {
    				menuItem.setChecked(true);
    			}
    		}
    	}

		return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	boolean handled = true;
    	
        int resourceId = item.getItemId();
    
        // Item ids of -1 are not row positions, so they go straight to super.
        if (resourceId != -1) {
        	int id = resourceId;
        	// Turns the row position stored as item id back into a playlist index.
        	id += playlistOffset;
        	
        	switch (item.getGroupId()) {
	        	case SET_RINGTONE_CONTEXT_ITEM: {
	        		if (ringtoneMenuEnabled) {
	        			setRingtone(id, RingtoneManager.TYPE_RINGTONE);
	        		}
	        		
	        		break;
	        	}
	
	        	case SET_NOTIFICATION_SOUND_CONTEXT_ITEM: {
	        		if (notificationMenuEnabled) {
	        			setRingtone(id, RingtoneManager.TYPE_NOTIFICATION);
	        		}
	        		break;
	        	}
	
	        	case SET_ALARM_SOUND_CONTEXT_ITEM: {
	        		if (alarmMenuEnabled) {
	        			setRingtone(id, RingtoneManager.TYPE_ALARM);
	        		}
	        		break;

	        	}
	
	        	case SHARE_TRACK_CONTEXT_ITEM: {
	        		if (shareMenuEnabled) {
		        		Intent intent = null;
		        		
		        		if (playlist != null) {
		                	AudioItem audioItem = 
		                		playlist.getItem(id);
		        
		                	if (audioItem != null) {
		        	    		// The share text comes from getNowPlayingLabel, and the app title
		        	    		// is used when it is empty.
		        	    		String toShare = getNowPlayingLabel(audioItem);
		
		        	    		if (toShare.length() == 0) {
		        	    			toShare = getString(R.string.listening_to, 
		        	    					ActionBarHelper.getTitle(this, themeId));
		        	    		}
		        
		        	    		intent = new Intent(Intent.ACTION_SEND);
		        	    		intent.setType("text/plain");
		        	    		intent.putExtra(Intent.EXTRA_TEXT, toShare);
		                	} else {
		                		Toast.makeText(this, R.string.error_could_not_get_selected_item,
		            	    			Toast.LENGTH_LONG).show();
		                	}
		        		} else {
		    	    		Toast.makeText(this, R.string.error_no_playlist,
		        	    			Toast.LENGTH_LONG).show();
		        		}
		        
		        		if (intent != null) {
		        	    	startActivity(intent);
		        	    }
	        		}
	        		
	        		break;
	        	}
	        	
	        	case SHOW_TRACK_INFO_CONTEXT_ITEM: {
				    if (playlist != null) {
				    	AudioItem audioItem = playlist.getItem(id);
	                
				    	// Remembers the item and opens the progress dialog; onPrepareDialog then
				    	// starts the matching metadata task.
				    	if (audioItem != null) {
				    		audioItem.getType().isLiveStream();
				    		gettingTrackItem = audioItem;
				    		this.showDialog(GETTING_TRACK_INFO_DIALOG);
				        }
				    }
				    
	        		break;
	        	}

	        	case DOWNLOAD_AND_PLAY_CONTEXT_ITEM: {
	        		if (playlist != null) {
		        		AudioItem audioItem = playlist.getItem(id);
	
		        		// Only downloadable, non-live items are downloaded. A bound cache service
		        		// is called directly; otherwise the request is sent as a DOWNLOAD intent
		        		// with the URI and an AUTOPLAY flag.
		        		if (audioItem != null && audioItem.isDownloadable()
		        				&& !audioItem.getType().isLiveStream()) {
		        			if (audioCacheService != null) {
		        				audioCacheService.download(audioItem.getUri(), false, true);
		        			} else {
		        				Intent i = new Intent("com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.DOWNLOAD", 
		        						null, getApplicationContext(), AudioCacheService.class);
		        				i.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI", audioItem.getUri());
		        				i.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.AUTOPLAY", true);
		        				
		        				startService(i);   
		        			}
	        			}
		        	}

	        		break;
	        	}
	        	
	        	case DOWNLOAD_CONTEXT_ITEM: {
	        		if (playlist != null) {
		        		AudioItem audioItem = playlist.getItem(id);
	
		        		if (audioItem != null && audioItem.isDownloadable()
		        				&& !audioItem.getType().isLiveStream()) {
		        			if (audioCacheService != null) {
		        				audioCacheService.download(audioItem.getUri(), false, false);
		        			} else {
	    	                	Intent i = new Intent("com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.DOWNLOAD", 
	    	                			null, getApplicationContext(), AudioCacheService.class);
	    	                	
	    	                	i.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI", audioItem.getUri());
	    	                	i.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.AUTOPLAY", false);
	    	                	
	    	                	startService(i);   
		        			}
		        		}
	        		}
	        		
	        		break;
	        	}

	        	case CANCEL_DOWNLOAD_CONTEXT_ITEM: {
	        		// Cancelling needs a bound cache service; there is no intent fallback.
	        		if (playlist != null && audioCacheService != null) {
	        			AudioItem audioItem = playlist.getItem(id);
	        			
	        			if (audioItem != null) {
	        				audioCacheService.cancelDownload(audioItem.getUri());
	        			}
	        		}
	        		
	        		break;
	        	}

	        	case PLAY_ITEM: {
	        		playTrackAt(id);
	        		break;
	        	}

	        	// Enqueue and Play both start the selected track at once.
	        	case ENQUEUE_ITEM: {
	            	playTrackAt(id);
	        		break;
	        	}

	        	case PAUSE_ITEM: {
	        		// Pause and stop act only when the row is the service's current track in the
	        		// same playlist; other rows are ignored.
	        		if (audioService != null && playlist != null
	        				&& playlist.isSamePlaylist(audioService.getPlaylist())
	        				&& playlist.isCurrentIndex(id)) {
        				audioService.refresh();
        				audioService.setAutoPlay(false);

                		startService(new Intent(audioService.getPauseAction(), 
                				null, this, audioService.getClass()));
	        		}
	        		
	        		break;
	        	}
	        	
	        	case STOP_ITEM: {
	        		if (audioService != null && playlist != null
	        				&& playlist.isSamePlaylist(audioService.getPlaylist())
	        				&& playlist.isCurrentIndex(id)) {
        				audioService.refresh();
        				audioService.setAutoPlay(false);

                		startService(new Intent(audioService.getStopAction(), 
                				null, this, audioService.getClass()));
	        		}
	        		
	        		break;
	        	}
	        	
	        	case RESET_POSITION_ITEM: {
	        		if (audioService != null && playlist != null) {
	        			boolean listChanged;
	        			
	        			// For the track now playing, playback seeks to 0 and its cached progress
	        			// is zeroed. Another track only has its cached progress zeroed, and only
	        			// when the cache service is bound. Rows are redrawn when anything changed.
	        			if (playlist.isSamePlaylist(audioService.getPlaylist())
	        					&& playlist.isCurrentIndex(id)) {
	        				audioService.refresh();
	        				audioService.setAutoPlay(false);
	        				audioService.seekTo(0);
	        				
	        				if (audioCacheService != null) {
	        					audioCacheService.setProgress(playlist.getItemUri(id), 0);
	        				}
	        				
	        				listChanged = true;
	        			} else if (audioCacheService != null) {
	        				audioCacheService.setProgress(playlist.getItemUri(id), 0);
	        				listChanged = true;
	        			} else {
	        				listChanged = false;
	        			}
	        			
	        			if (listChanged) {
			        		BaseAdapter a = (BaseAdapter) getListAdapter();
					        
					        if (a != null) {
					        	a.notifyDataSetChanged();
					        }
	        			}
	        		}
	        		
	        		break;
	        	}

	        	case DELETE_FROM_CACHE_CONTEXT_ITEM: {
        			if (playlist != null) {
	                	AudioItem audioItem = playlist.getItem(id);
	                	
        				if (audioItem != null) {
    		        		// Deletion uses the bound cache service, or otherwise a DELETE intent
    		        		// to start it.
    		        		if (audioCacheService != null) {									        					
								audioCacheService.deleteAudio(audioItem.getUri());
	    					} else {
	    						Intent i = new Intent("com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.DELETE", 
	    								null, getApplicationContext(), AudioCacheService.class);
	    						i.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI", audioItem.getUri());
	    						
	    						startService(i);
	    					}
        				}
        			}
	        		
	        		break;
	        	}

	
	    		default: {
	    			// Unknown groups fall through to super, and its result becomes the return
	    			// value.
	    			handled = super.onContextItemSelected(item);
	    		}
    		}
        } else {
        	handled = super.onContextItemSelected(item);
        }

        return handled;
    }
    
    /**
     * Builds the label from title, artist, album, year and, when allowed, the URI, then wraps it
     * in the listening_to string. For example, title "Intro", artist "X", album "Y" and no year
     * give "Intro (X, Y)". With no title, the URI alone (or "") is used.
     */
    private String getNowPlayingLabel(AudioItem fromItem) {
    	String itemText = "";
    	
        if (fromItem != null) {
        	itemText = fromItem.getTitle();
        	
        	if (itemText != null && itemText.length() > 0) {
        	
				String artist = fromItem.getArtist();
				String album = fromItem.getAlbum();
				String year = fromItem.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				
				if (hasArtist || hasAlbum || hasYear) {
			    	itemText += " (";
			    	
					if (hasArtist) {
						itemText += artist;
						
						if (hasAlbum) {
							itemText += ", " + album;
						}

						if (hasYear) {
							itemText += ", " + year;
						}
					} else if (hasAlbum) {
						itemText += album;

						if (hasYear) {
							itemText += ", " + year;
						}
					} else if (hasYear) {
						itemText += year;
					}
					
					itemText += ")";
				}
			
	        	// The URI is added only after a non-empty title, separated by a space.
	        	if (fromItem.showsUri()) {
	        		//Append the item's URI
	        		if (itemText.length() > 0) {
	        			itemText += " ";
	        		}

	        		itemText += fromItem.getUri();
	        	}
        	} else {
        		String name = fromItem.getUri();
				
        		if (name != null && name.length() > 0) {
					itemText = fromItem.getUri();
				} else {
					itemText = "";
				}
        	}
        }
    
        return getString(R.string.listening_to, itemText);
    }
    
    private void setRingtone(int position, int soundType) {
    	// Ringtones need external storage mounted; any other state shows a toast naming the sound
    	// type.
    	if (Audio86880.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	    	if (playlist != null) {
				AudioItem audioItem = null;
				
				if (playlist.isValidIndex(position)) {
		    		audioItem = playlist.getItem(position);
				}
				
				if (audioItem != null) {
					if (audioItem.getType().isLiveStream()) {
			        	Toast.makeText(this, getString(
			        		R.string.unable_to_set_live_stream, 
			        			getRingtoneTypeName(soundType)),
			        				Toast.LENGTH_LONG).show();
					} else if (!hasPhoneRadio() && soundType == RingtoneManager.TYPE_RINGTONE) {
			        	Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
			            			Toast.LENGTH_LONG).show();
					} else {
		        		// SetRingtoneService does the work; it reports back through the
		        		// RINGTONE_SET and ERROR broadcasts that Audio86880$SetRingtoneReceiver
		        		// listens for.
		        		Intent intent = new Intent(this, SetRingtoneService.class);
		                intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.AUDIO_ITEM", audioItem);
		                intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		        		intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.RINGTONE_TYPE", soundType);
		        		startService(intent);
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
        	Toast.makeText(this, getString(
        			R.string.unable_to_set_no_external_storage, 
    			getRingtoneTypeName(soundType)),
    			Toast.LENGTH_LONG).show();
    	}	
    }
    
    /**
     * Asks the playlist manager to load the saved JSON playlist if it is no older than maxAge
     * milliseconds; the result arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.Garvalix.Maher.Al.Mueaqly.Audio86880.PlaylistManager.action.LOAD", null, this,  Audio86880_PlaylistManager.class);
        intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", "Audio86880_playlist.json");
        intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

        startService(intent);
    }

    /**
     * Puts the current playlist into the list, creating the adapter on first use and otherwise
     * swapping the adapter's playlist, then restores the saved scroll position.
     */
    final void refreshList(ListView list) {
        if (list != null) {
        	if (this.getListAdapter() == null) {
        		this.setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio86880));
        	} else {
		        PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
		        
		        if (adapter != null) {
		        	adapter.setPlaylist(playlist);
		        }
        	}

	        // Restores the first visible row and its pixel offset saved by saveListPosition; both
	        // default to 0.
	        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
	        
	        if (preferences != null) {
		        int headIndex = preferences.getInt("listIndex", 0);
		        int listTop = preferences.getInt("listTop", 0);
		        
		        getListView().setSelectionFromTop(headIndex, listTop);
	        }
	        
	        // Starts track 0 once after a restore, but only when the service is idle or busy with
	        // another playlist, so the playback in progress is not interrupted.
	        if (needsPositionRestore && playlist != null && audioService != null) {
	        	boolean isCurrentPlaylist = 
	        		playlist.isSamePlaylist(audioService.getPlaylist());
	        	
	        	if (audioService.isStopped() ||
	        			(audioService.isActive() && !isCurrentPlaylist)) {
		        	int startPosition = 0;

		        	playTrackAt(startPosition);
	        	}
	        	
	        	needsPositionRestore = false;
	        }
        }
    }

    //Hands the given playlist to the audio service, keeping the service's current track if it is in it
    final void syncServicePlaylist(Playlist newPlaylist) {
    	if (audioService != null && newPlaylist != null) {
    		Playlist servicePlaylist = audioService.getPlaylist();
    		
    		if (servicePlaylist != null) {
    			// Runs only when the service already has a playlist; otherwise the new one is
    			// simply handed over below.
    			Playlist.checkState();
    			
    			// When the service holds the same playlist (same id) as the new one, its current
    			// index is carried over to the new list.
    			if (!servicePlaylist.matches(playlist) || servicePlaylist.isSamePlaylist(newPlaylist)) {
    				if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
    					return;
    				}
    				
    				// Starts from the service's index and searches the new list only when that
    				// index is -1 or points at a different item. For example, index 2 holding
    				// another track while the current item is at 5 in the new list gives index 5.
    				int position = servicePlaylist.getCurrentIndex();
    				
    				if (position == -1 || !AudioItem.isSame(servicePlaylist.getItem(position),
    						audioService.getCurrentItem())) {
    					AudioItem currentItem = audioService.getCurrentItem();
    					
    					if (currentItem != null) {
    						// The URI lookup is the fallback when the item object itself is not
    						// found.
    						position = newPlaylist.indexOf(currentItem);
    						
    						if (position == -1) {
    							position = newPlaylist.indexOfUri(currentItem.getUri());
    						}
    					} else {
    						position = -1;
    					}
    				}
    				
    				// A position still at -1 leaves the new list's current index unchanged.
    				if (newPlaylist.isValidIndex(position)) {
    					newPlaylist.setCurrentIndex(position);
    				}
    			}
    			
    			// Copies the service's player state so the new list reflects whether it is
    			// playing.
    			newPlaylist.setPlayerState(audioService.getState());
    		}
    		
    		audioService.setPlaylist(newPlaylist);
    		audioService.refresh();
    	}
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and a file exists at the
     * cache path for that URI.
     */
    final boolean isCached(String uri) {
    	return audioCacheService != null && uri != null && uri.length() > 0
    			&& new File(audioCacheService.getFilePath(uri)).exists();
    }

	/**
	 * Orders other than SEQUENTIAL and SHUFFLE show the "off" icon.
	 */
	final void updateShuffleIndicator(PlayOrder newOrder) {
        ImageView iconView = (ImageView) Audio86880.this.findViewById(R.id.indicator_shuffle);
        
        if (iconView != null) {
	        switch (newOrder) {
	        	case SEQUENTIAL: {
	        		iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
	        		break;
	        	}
	        	case SHUFFLE: {
	        		iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
	        		break;
	        	}
	        	default: {
	        		iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
	        		break;
	        	}
	        }
		}
	}
	
	/**
	 * Applies the order to the activity's playlist and to the service's playlist, updates the
	 * icon, persists it as PLAYLIST_MODE, and shows the optional toast. Switching to SEQUENTIAL
	 * only changes the order setting and does not undo a previous shuffle.
	 */
	private void setShuffleMode(PlayOrder newMode, String toastText) {
		
		if (playlist != null) {
			playlist.setPlayOrder(newMode);
			
			if (newMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist audioPlaylist = null;
		
		if (audioService != null) {
			audioPlaylist = audioService.getPlaylist();
		}
				
		// The service's list is shuffled separately only when hasSameOrder reports that it
		// differs from the activity's list.
		if (audioPlaylist != null) {
			audioPlaylist.setPlayOrder(newMode); 
			
			if (newMode == PlayOrder.SHUFFLE) {
				boolean samePlaylist =
					playlist != null ? audioPlaylist.hasSameOrder(playlist) : false; 
				
				if (!samePlaylist) {
					audioPlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(newMode);
		
        // The same preferences file and key are read back by getShuffleMode.
        SharedPreferences preferences = this.getSharedPreferences("com.Garvalix.Maher.Al.Mueaqly.AudioActivity", 0);
        
        if (preferences != null) {
        	SharedPreferences.Editor editor = preferences.edit();
        	
        	if (editor != null) {
				editor.putString("PLAYLIST_MODE", newMode.name());
				editor.commit();
        	}
        }
        
        if (toastText != null && toastText.length() > 0) {
        	showToast(toastText);
        }
	}
	
	final void updateRepeatIndicator(RepeatMode newMode) {
        ImageView iconView = (ImageView) Audio86880.this.findViewById(R.id.indicator_repeat);
        
        if (iconView != null) {
	        switch (newMode) {
	        	case OFF: {
	        		iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
	        		break;
	        	}
	        	case ONE_TRACK: {
	        		iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
	        		break;
	        	}
	        	case ALL_TRACKS: {
	        		iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
	        		break;
	        	}
	        	default: {
	        		iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
	        		break;
	        	}
	        }
        }
	}

	/**
	 * Updates the service, the playlist and the icon, persists the mode as REPEAT_MODE for
	 * getRepeatMode, and shows the optional toast.
	 */
	private void setRepeatMode(RepeatMode newMode, String toastText) {
		
        if (audioService != null) {
        	audioService.setRepeatMode(newMode);
        }
        
		if (playlist != null) {
			playlist.setRepeatMode(newMode);
		}

		updateRepeatIndicator(newMode);
		
        SharedPreferences preferences = getSharedPreferences("com.Garvalix.Maher.Al.Mueaqly.AudioActivity", 0);

        if (preferences != null) {
        	SharedPreferences.Editor editor = preferences.edit();

        	if (editor != null) {
        		editor.putString("REPEAT_MODE", newMode.name());
        		editor.commit();
        	}
        }

        if (toastText != null && toastText.length() > 0) {
        	showToast(toastText);
        }
	}

	/**
	 * One Toast is reused, so a new status message replaces the one showing instead of queuing
	 * behind it.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			
			if (statusToast != null) {
				statusToast.setText(text);
				statusToast.show();
			}
		}
	}

	/**
	 * Play is hidden and pause shown only when isPlaying is true and the service holds this
	 * playlist; otherwise play is shown and pause hidden. Both buttons are looked up lazily.
	 */
	final void updatePlayPauseButtons(boolean isPlaying) {
		boolean isPlayingThisList =
			isPlaying && isPlayingCurrentPlaylist();
		
		if (playButton == null) {
			playButton = (ImageButton) Audio86880.this.findViewById(R.id.play);
		}
		 
		if (playButton != null) {
            if (isPlayingThisList) {
            	playButton.setVisibility(View.GONE);
            } else {
            	playButton.setVisibility(View.VISIBLE);
            }
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) Audio86880.this.findViewById(R.id.pause);
		}
            
        if (pauseButton != null) {
            if (isPlayingThisList) {
            	pauseButton.setVisibility(View.VISIBLE);
            } else {
            	pauseButton.setVisibility(View.GONE);
            }
    	}
	}
	
	/**
	 * Marks position as current, then hands the playlist to the service and sends a play intent
	 * with that index. Without a service only the index is changed.
	 */
	final void playTrackAt(int position) {

		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		
		// The adapter item decides whether to play; a null item changes nothing beyond the current
		// index.
		AudioItem audioItem = (AudioItem) this.getListAdapter().getItem(position);
		
		if (audioItem != null) {
			if (this.audioService != null) {
		        this.audioService.setPlaylist(playlist);
				this.audioService.refresh();
				this.audioService.setAutoPlay(false);
		
				Intent intent = 
					new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		
				intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.TRACK_INDEX", position);
		    	
				startService(intent);
				
	    		// Clearing the cached title view makes refreshPlaybackUi reload the title from the
	    		// service.
	    		trackTitleView = null;
	    		
	    		// If the service is not bound yet, the play intent is also used to bind; the UI is
	    		// refreshed when the connection is made, otherwise right away.
	    		if (!serviceBound) {
			        bindRequested = true;
			        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	    		} else {
	    			refreshPlaybackUi();
	    		}
			}
		}
	}

	private void setTotalTimeText(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) Audio86880.this.findViewById(R.id.time_total);
		}
        
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}
	
	/**
	 * Returns the display name for a RingtoneManager type and throws IllegalArgumentException for
	 * any other value.
	 */
	private String getRingtoneTypeName(int soundType) {
		String name = "";
		
		switch (soundType) {
			case RingtoneManager.TYPE_RINGTONE: {
				name = getString(R.string.ringtone);
				break;
			}
			
			case RingtoneManager.TYPE_NOTIFICATION: {
				name = getString(R.string.notification_sound);	
				break;
			}
			
			case RingtoneManager.TYPE_ALARM: {
				name = getString(R.string.alarm_sound);
				break;
			}
			
			default: {
	    		throw new IllegalArgumentException("Invalid type: " + soundType);
			}
		}
		
		return name;
	}

	final void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) Audio86880.this.findViewById(R.id.time_current);
		}
        
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

    /**
     * Started on Paused and stopped on Stopped, Playing and Preparing by the receivers; each stop
     * forces currentTimeView visible.
     */
    ProgressUpdater5 timeBlinker = 
        new ProgressUpdater5(new PrimaryVisibilityBlinker(this));

    /**
     * The last title given to setTrackTitle; saved in instance state and compared against the
     * no-track string by the receivers.
     */
    String statusText;
    
    /**
     * Records the text even when the title view is missing, so it can be saved and shown later.
     */
    final void setTrackTitle(String text) {
    	statusText = text;
    	
    	if (trackTitleView == null) {
			trackTitleView = (TextView) Audio86880.this.findViewById(R.id.track_title);
		}
    	
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
    }

	/**
	 * Posted on the seek bar one second after refreshPlaybackUi sees the service playing.
	 */
	Runnable seekUpdater = new PrimaryProgressUpdater(this);
    
	/**
	 * Rebuilds the playlist from resources through the playlist manager and shows the spinner. The
	 * result arrives as PLAYLIST_EXPANDED, and an ERROR with ERROR_EXPANDING hides the spinner.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.Garvalix.Maher.Al.Mueaqly.Audio86880.PlaylistManager.action.EXPAND",
				null, this.getApplicationContext(),  Audio86880_PlaylistManager.class);

		// This shell has no resource arrays set and is registered as the manager's current
		// playlist; the arrays travel as ids in the intent instead.
		Playlist playlist = 
			new PlaylistExpander(this)
			.setUri("Audio86880/playlist" + "_515306_530702" + "_86880")
			.setBuildMode(PlaylistBuildMode.AUTOMATIC)
			.setPlayOrder(getShuffleMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		
		if (playlist != null) {
            Audio86880_PlaylistManager.setCurrentPlaylist(playlist);
            
        	intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILES_RES_ID", R.array.Audio86880_track_files);
			intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio86880_track_titles);
			intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio86880_track_descriptions);				
			intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio86880_track_types);
            intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", "Audio86880_playlist.json");
            // Asks the manager to save after expanding, which is why the EXPANDED branch of the
            // receiver does not save.
            intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);
			
    		showProgressAction();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(this.getListView());
		}
	}
	
	/**
	 * Reads REPEAT_MODE from shared preferences, defaulting to OFF. The fallbacks to the playlist,
	 * the service and OFF apply only when getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		
		SharedPreferences prefs = 
			getSharedPreferences("com.Garvalix.Maher.Al.Mueaqly.AudioActivity", 0);
		
		if (prefs != null) {
			// valueOf throws IllegalArgumentException if the stored name is not a RepeatMode
			// constant.
			repeatMode = RepeatMode.valueOf(
				prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		
		if (repeatMode == null) { 
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		
		return repeatMode;
	}
	
	/**
	 * Reads PLAYLIST_MODE, defaulting to SEQUENTIAL; the fallback chain runs only when the
	 * preferences are null, and valueOf throws on an unknown stored name.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder playlistMode = null;
		
		SharedPreferences prefs = 
			getSharedPreferences("com.Garvalix.Maher.Al.Mueaqly.AudioActivity", 0);
		
		if (prefs != null) {
			playlistMode = PlayOrder.valueOf(
				prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		
		if (playlistMode == null) { 
			if (playlist != null) {
				playlistMode = playlist.getPlayOrder();
			} else if (audioService != null) {
				playlistMode = audioService.getPlayOrder();
			} else {
				playlistMode = PlayOrder.SEQUENTIAL;
			}
		}
		
		return playlistMode;
	}

	/**
	 * Stores the first visible row and its top offset for refreshList, plus the playlist's player
	 * state and current track. An empty list saves a top offset of 0.
	 */
	private void saveListPosition() {
        int index = this.getListView().getFirstVisiblePosition();    		
		View v = this.getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

        SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
        
        if (preferences != null) {
        	SharedPreferences.Editor editor = preferences.edit();
        	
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
	
	/**
	 * True only when both the service and the playlist exist and the service holds the same
	 * playlist; most receiver actions and the prev/next buttons depend on it.
	 */
	final boolean isPlayingCurrentPlaylist() {
		return audioService != null && playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Assumes a radio unless TelephonyManager reports PHONE_TYPE_NONE, so a missing manager still
	 * counts as having one.
	 */
	private boolean hasPhoneRadio() {
    	boolean hasRadio = true;

		TelephonyManager tm = (TelephonyManager) 
			this.getSystemService(TELEPHONY_SERVICE);
    	
    	if (tm != null) {
        	int phoneType = tm.getPhoneType();
        	if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
        		hasRadio = false;
        	}
    	}
    	
    	return hasRadio;
    }
    
    /**
     * Builds a plain-text ACTION_SEND intent describing what is playing, with the app title as the
     * last fallback.
     */
    private Intent createShareIntent(){
		String nowListeningTo = "";
		String toShare = "";

		// A prepared service supplies the text, skipping the no-track string, and its current
		// item's URI is appended when that item shows it.
		if (audioService != null && audioService.isPrepared()) {
			String nowPlayingText = audioService.getNowPlayingText();
			
			if (nowPlayingText != null && nowPlayingText.length() > 0 &&
					!nowPlayingText.equals(getString(R.string.no_track))) {
				nowListeningTo = getString(R.string.listening_to, nowPlayingText);
			}
			
			AudioItem item = audioService.getCurrentItem();
			
			if (item != null && item.showsUri()) {
        		if (nowListeningTo.length() > 0) {
        			nowListeningTo += " ";
        		}

				nowListeningTo += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			nowListeningTo = getNowPlayingLabel(playlist.getCurrentItem());
		}
		
		if (nowListeningTo.length() > 0) {
			toShare = nowListeningTo;
		} else {
			toShare = getString(R.string.listening_to, 
					ActionBarHelper.getTitle(this, themeId));
		}

		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, toShare);

		return intent;
    }

    /**
     * Shows the spinner in the refresh item if it exists; otherwise records the request so
     * onCreateOptionsMenu can show it later.
     */
    private void showProgressAction() {
    	if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		progressShowing = false;
    		
    	} else {
    		progressShowing = true;
    	}
    }
    
    /**
     * Also clears any pending spinner request, so a menu created later will not show one.
     */
    final void hideProgressAction() {
    	if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
    	}

		progressShowing = false;
	}
    
    final void refreshPlaybackUi() {
    	// The seek bar is looked up on every call, because onStop clears the field.
    	seekBar = (SeekBar) findViewById(R.id.seekbar);
    	
    	if (seekBar != null) {
	    	// The bar is enabled only while the service holds this playlist; otherwise it is
	    	// disabled and nothing else changes.
	    	if (audioService != null && isPlayingCurrentPlaylist()) {
	    		seekBar.setEnabled(true);
	    		
	    		if (audioService.isPrepared()) {
	                seekBar.setMax(audioService.getDuration());

	                // Only reloads the title when the cached title view was cleared, as happens
	                // after onStop or playTrackAt.
	                if (trackTitleView == null) {
	                	setTrackTitle(audioService.getNowPlayingText());
	                }
	                
					int seekPos = audioService.getPosition();
	                        
	                // A position or duration of -1 is shown as 0:00.
	                if (seekPos != -1) {
	                    seekBar.setProgress(seekPos);

	                    setCurrentTimeText(TimeFormatter.format(seekPos));
	                } else {
	                       seekBar.setProgress(0);

	                       setCurrentTimeText("0:00");
	                }
					
	                int totalTime = audioService.getDuration();
	
	                if (totalTime != -1) {
	                    setTotalTimeText(TimeFormatter.format(totalTime));
	                } else {
	                    setTotalTimeText("0:00");
	                }
	                
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekUpdater, 1000L);
					}
	    		} else {
	    			seekBar.setProgress(0);
	    		}

				// A new seek listener is installed on every refresh.
				seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
	                
                updatePlayPauseButtons(audioService.isPlaying());
	    	} else {
	    		seekBar.setEnabled(false);
	    	}
    	}
    }
    
    /**
     * Registers the activity's playlist as the manager's current playlist before the SAVE intent
     * is sent, because the manager saves that static playlist.
     */
    final void savePlaylist() {
    	Intent intent = new Intent("com.Garvalix.Maher.Al.Mueaqly.Audio86880.PlaylistManager.action.SAVE", null,
    			this, Audio86880_PlaylistManager.class);
    	
    	intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", "Audio86880_playlist.json");
    	Audio86880_PlaylistManager.setCurrentPlaylist(playlist);
    	
    	startService(intent);
	}

    /**
     * Compared with Environment.getExternalStorageState() in setRingtone.
     */
    private static final String MEDIA_MOUNTED = "mounted";

	@Override
	public void onClick(View v) {
    	if (v != null) {
    		int id = v.getId();
    		
    		// Play hands the activity's playlist to the service and starts its current index, or
    		// index 0 when there is no playlist.
    		if (id == R.id.play) {
		        if (audioService != null) {
			        audioService.setPlaylist(playlist);
					audioService.refresh();
					
					Intent startIntent = new Intent(audioService.getPlayAction(), 
							null, this, audioService.getClass());
					
					startIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.TRACK_INDEX", 
							playlist != null ? playlist.getCurrentIndex() : 0);

		        	startIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.PLAYER_TYPE", 0);
		        	
		        	startService(startIntent);
		        }
    		} else if (id == R.id.pause) {
    	        if (audioService != null) {
    		        startService(new Intent(audioService.getPauseAction(), 
    		        		null, this, audioService.getClass()));
    	        }
    	        
    		} else if (id == R.id.stop) {
    	        if (audioService != null) {
    		        startService(new Intent(audioService.getStopAction(),
    		        		null, this, audioService.getClass()));
    	        }
    		} else if (id == R.id.prev) {
				// When the service holds this playlist, prev and next go to the service. Otherwise
				// only the list's current index moves and the rows are redrawn, with no playback.
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), 
							null, this, audioService.getClass()));
				} else {
		    		if (playlist != null) {
						playlist.previous();
	    			
				    	BaseAdapter a = (BaseAdapter) this.getListAdapter();
				        
				        if (a != null) {
				        	a.notifyDataSetChanged();
				        }
		    		} else {
		        		Toast.makeText(this, R.string.error_no_playlist,
		    	    			Toast.LENGTH_LONG).show();
		    		}
				}
    		} else if (id == R.id.next) {
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getNextAction(), 
							null, this, audioService.getClass()));
				} else {
		    		if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
	    			
				    	BaseAdapter a = (BaseAdapter) this.getListAdapter();
				        
				        if (a != null) {
				        	a.notifyDataSetChanged();
				        }
		    		} else {
		        		Toast.makeText(this, R.string.error_no_playlist,
		    	    			Toast.LENGTH_LONG).show();
		    		}
				}
    		} else if (id == R.id.indicator_shuffle_box) {
        		// The shuffle box toggles between SEQUENTIAL and SHUFFLE and toasts the new state.
        		if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
        			setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        		} else {
        			setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        		}
    		} else if (id == R.id.indicator_repeat_box) {
        		RepeatMode repeatMode = getRepeatMode();
        		
        		// The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
        		switch (repeatMode) {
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

}
