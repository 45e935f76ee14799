/*
 * Shows a playlist of audio tracks in a list with play, pause, previous, next, shuffle and repeat
 * controls, and drives playback through a bound AudioService. onStart binds the service and
 * registers three broadcast receivers, and onStop unbinds and unregisters them, so service
 * broadcasts and playlist manager results reach the activity only between those calls. The
 * playlist is either built at once from resource arrays or, when it can be expanded, loaded or
 * expanded by Audio86878_PlaylistManager through intents, with the result delivered to the
 * playlist manager receiver. Shuffle and repeat choices live in shared preferences and are pushed
 * to both the activity's playlist and the service's.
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
 * Handles clicks for the transport buttons and the shuffle and repeat boxes itself; list rows, the
 * context menu, the options menu and managed dialogs go through the list activity callbacks.
 */
public class Audio86878 extends SherlockListActivity implements View.OnClickListener {

	private static boolean debugFlag = true;

	/**
	 * Shared by all instances; used in onCreate to decide whether the action bar shows home as up.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * These flags gate the context-menu entries: each entry is added only when its flag is true,
	 * and onContextItemSelected checks the flag again before acting.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * Keeps or removes the Share action in the options menu.
	 */
	private boolean shareMenuEnabled = true;

	/**
	 * List scroll state saved with the instance; onRestoreInstanceState stores it here, and
	 * onResume applies it once and clears it so later resumes do not jump back.
	 */
	private Parcelable listState;
	/**
	 * Added to a list position to get a playlist index; at its default of 0, row 3 is track 3.
	 * List clicks and both context-menu callbacks apply it.
	 */
	private int playlistOffset;

	/**
	 * Package-private so the audio service receiver can show it while the blinker runs; looked up
	 * lazily in setCurrentTimeText.
	 */
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageView backgroundImage;

	// Connection to the playback service.
	private ServiceConnection serviceConnection = new PlaybackServiceConnection4(this);
	boolean playerReady;
	/**
	 * serviceBound and bindRequested together keep onStart and playTrack from binding twice;
	 * onStop unbinds when either is set and clears both so the next onStart binds again.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * The connected playback service, or null when none is connected; it is cleared in onDestroy,
	 * and callers test it before use.
	 */
	AudioService audioService;

	/**
	 * The playlist shown in the list; the playlist manager receiver replaces it after a load or
	 * expansion, and isPlayingThisPlaylist compares it with the service's playlist.
	 */
	Playlist playlist;
	/**
	 * Read from preferences on each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * True when the track resources can be expanded by the playlist manager; it decides whether
	 * onCreate requests a load, whether onRestart refreshes and whether onStop saves.
	 */
	private boolean playlistExpandable;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfiguration;
	/**
	 * Whether the options menu keeps its Refresh item; saved and restored with the instance.
	 */
	private boolean needRefreshAction;
	/**
	 * When true, the next updateListAdapter starts track 0 if the service is stopped and then
	 * clears the flag; onCreate resets it to false.
	 */
	boolean needsPlaylistSync;
	boolean resumeRequested = false;

	/**
	 * Rotation of the default display, read in onCreate; -1 until then.
	 */
	private int displayRotation = -1;

	/**
	 * Looked up again by each updateSeekBar call and cleared in onStop, so null checks are needed
	 * between those points.
	 */
	SeekBar seekBar;
	// Updates the progress bar.
	Runnable seekUpdater = new ProgressUpdateTaskStream(this);
	/**
	 * Created on the thread that constructs the activity; onPrepareDialog posts the track-info
	 * fallback and error tasks to it.
	 */
	private final Handler handler = new Handler();
	/**
	 * Started when playback pauses and stopped on other state changes by the receivers.
	 */
	ProgressUpdater5 timeBlinker = new ProgressUpdater5(new BlinkTaskStream(this));

	PendingTask playlistLoader;

	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheStateTask loadTask;
	/**
	 * When null, the cache actions in the context menu fall back to starting AudioCacheService
	 * with an intent.
	 */
	AudioCacheService audioCacheService;
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection7(this);
	private Audio86878$AudioServiceReceiver audioServiceReceiver;
	private Audio86878$SetRingtoneReceiver ringtoneReceiver;
	private Audio86878$PlaylistManagerReceiver playlistManagerReceiver;

	private MenuItem refreshMenuItem;
	/**
	 * Records a request to show refresh progress made before the options menu existed;
	 * onCreateOptionsMenu applies it, and it is saved with the instance.
	 */
	private boolean refreshProgressPending;

	/**
	 * One toast reused by showToast, so a new message replaces the text of the last one.
	 */
	private Toast toast = null;

	/**
	 * Inflated once in onCreateDialog for dialog 2 and filled in onPrepareDialog.
	 */
	private View trackInfoView;
	boolean showingTrackInfo;
	/**
	 * Scroll position of the track-info dialog, captured in onSaveInstanceState only while the
	 * dialog shows.
	 */
	int trackInfoScrollY;

	/**
	 * Metadata shown by the track-info dialog; each section is hidden when its text is null or
	 * empty, and all six fields are saved with the instance.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * The track whose metadata is being fetched; it is saved under GettingTrackInfo, and its
	 * presence on restore makes onCreate request the playlist with a maximum age of 0.
	 */
	AudioItem pendingTrackItem;
	/**
	 * The running metadata task, cancelled in onDestroy.
	 */
	TrackInfoTask trackInfoTask;

	/**
	 * -1 means the theme has not been resolved yet; onCreate fills it from ActionBarHelper.
	 */
	int themeIndex			=-1;
	/**
	 * The last text passed to setTrackTitle; the receivers compare it with the no-track string,
	 * and it is saved with the instance.
	 */
	String statusText;

	/**
	 * Builds the screen and wires the controls, restores saved state, then either asks the
	 * playlist manager for the playlist, builds it directly, or shows the manager's progress if
	 * the manager is already working.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		
		// The music controls are a ViewStub inflated here; setInflatedId(-1) passes View.NO_ID, so
		// the inflated layout keeps its own root id.
		ViewStub musicControlViews = (ViewStub)findViewById(R.id.music_controls);

		if (musicControlViews != null)
		{
			musicControlViews.setLayoutResource(R.layout.music_controls);

			musicControlViews.setInflatedId(-1);
			View inflatedViews = musicControlViews.inflate();
			// If inflation yields no view, the stub is hidden.
			if (inflatedViews == null)
			{
				musicControlViews.setVisibility(View.GONE);
			} 
			else
			{
				TextView titleView = (TextView)inflatedViews.findViewById(R.id.track_title);
				if (titleView != null)
				{
					// A parse failure leaves the title at its layout color.
					try
					{
						titleView.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException ex)
					{
					}
				}
			}
		}

		// The play and pause buttons are cached in fields because updatePlayPauseButtons toggles
		// them; it looks them up itself if they are still null.
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}

		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null)
		{
			prevButton.setOnClickListener(this);
		}
		
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null)
		{
			nextButton.setOnClickListener(this);
		}

		View shuffleView = findViewById(R.id.indicator_shuffle_box);
		if (shuffleView != null)
		{
			shuffleView.setOnClickListener(this);
		}

		// Set up repeat mode.
		View repeatView = findViewById(R.id.indicator_repeat_box);
		if (repeatView != null)
		{
			repeatView.setOnClickListener(this);
		}

		// Determine the ActionBar theme.
		if (themeIndex == -1)
		{
			themeIndex = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.setup(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}

		ListView listView = getListView();

		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		View frost = (View)findViewById(R.id.background_frosting);
		if (frost != null)
		{
			frost.setBackgroundColor(0x7f333333);
		}

		boolean restoredPendingInfo = false;

		// The keys read here must match those written in onSaveInstanceState.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackItem != null)
			{
				restoredPendingInfo = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			// Reapplies the saved title so the status survives recreation.
			if (statusText != null)
				setTrackTitle(statusText);

			// Restores a refresh-progress request that was still waiting for the menu.
			refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");

			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}	// end if (savedInstanceState != null)

		needsPlaylistSync = false;
		// Restore or create the playlist.
		if (!Audio86878_PlaylistManager.isLoadingOrExpanding(this))
		{
			// The playlist manager is not creating a new playlist.
			// Find out whether it might be able to expand the playlist
			// from metadata.
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio86878_track_types, R.array.Audio86878_track_files);
			// When the playlist can be expanded, the saved copy is requested and the result
			// arrives through the playlist manager receiver. Otherwise the playlist is built
			// directly from the resource arrays and shown at once.
			if (playlistExpandable)
			{
				// Show the Refresh action in the overflow menu.
				needRefreshAction = true;

				// Start a task to load the playlist if it exists.
				long girth = 86400000;
				// The default maximum age of 86400000 ms is one day (24 × 60 × 60 × 1000);
				// restoring the track-info dialog or its pending fetch drops it to 0.
				if (showingTrackInfo || restoredPendingInfo)
				{
					// Fetch the current playlist without checking the age
					// of the saved copy.
					girth = 0;
				}
				requestPlaylistLoad(girth);
			}
			else
			{
				// Built synchronously from the resource arrays with the current shuffle and repeat
				// modes and this class as owner, so no manager round trip is needed.
				playlist = new PlaylistExpander(this)
				.setUri("Audio86878/playlist_515306_530702_86878")
				   	   .setResources(
								this, R.array.Audio86878_track_files, 
								R.array.Audio86878_track_titles,
								R.array.Audio86878_track_descriptions,
								R.array.Audio86878_track_types)
				.setBuildMode(PlaylistBuildMode.AUTOMATIC)
				   	.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
				.build();

				// Fill the ListView.
				updateListAdapter(listView);
			}	// end if
		} // end if

		else
		{
			// The Playlist Manager is creating a new playlist.
			// Show the playlist manager's current status.

			if (savedInstanceState == null)
			{
				// Find out whether the playlist manager might be able to expand
				// the playlist from metadata.
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio86878_track_types, R.array.Audio86878_track_files);
				// Show the Refresh action in the overflow menu.
				needRefreshAction = playlistExpandable;
			}
			// The options menu may not exist yet, so showRefreshProgress may only record a pending
			// request here.
			if (Audio86878_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}	// end if  restore playlist from file OR create new playlist.

		// Hardware volume keys control the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

		ScreenHelper.init(this);

		WindowManager windowManager =
			(WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null)
		{
			displayRotation = display.getRotation();
		}
	}	// end onCreate().

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Inflates the list menu and then the shared default menu; the Share and Refresh items are
	 * removed when their flags say so.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu Menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, Menu);

		// Enable an optional Share action.
		if (shareMenuEnabled) {
			MenuItem shareItem = Menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider =
						(ShareActionProvider)shareItem.getActionProvider();
					if (shareActionProvider != null) {
						shareActionProvider.setShareHistoryFileName(
								"share_history.xml");
						// The share intent is built once here, so the action provider shares the
						// track that was current when the menu was created; the Share case in
						// onOptionsItemSelected builds a fresh one.
						Intent shareIntent = createShareIntent();
						shareActionProvider.setShareIntent(shareIntent);
					}
				}
			} else {
				Menu.removeItem(R.id.share);
			}

			// Add options that are common to most activities.
			inflater.inflate(R.menu.default_options_menu, Menu);

			// Keeps the Refresh item and applies a progress request that arrived before the menu
			// existed. Otherwise the item is dropped and refreshMenuItem is nulled, so
			// showRefreshProgress only records requests.
			if (needRefreshAction) {
				refreshMenuItem = Menu.findItem(R.id.refresh);
				if (refreshProgressPending) {
					showRefreshProgress();
				}
			} else {
				refreshMenuItem = null;
				Menu.removeItem(R.id.refresh);
			}

			return super.onCreateOptionsMenu(Menu);

	}
	
	/**
	 * Items this switch handles return true without reaching ActionBarHelper. The shuffle cases
	 * leave handled false, so after the mode changes the item is still offered to ActionBarHelper
	 * and the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId())
		{
    		case R.id.stop:
    			{
    				if (audioService != null)
    				{
    					// Stops playback through a service intent whose action the service
    					// supplies.
    					Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
    					startService(serviceIntent);
    				}
    			}
    			handled = true;
    			break;

			case R.id.refresh:
    			{
    				// The list position is saved first so updateListAdapter can restore it after
    				// the expanded playlist replaces the list.
    				savePlaylistPosition();
    				expandPlaylist();
    			}
    			handled = true;
    			break;
    		case R.id.goto_current_track:
    			{
    				Toast.makeText(this,
    						R.string.no_current_track,
    						Toast.LENGTH_LONG).show();
    			}
    			handled = true;
    			break;
    			
    		case R.id.share:
    			startActivity(createShareIntent());
    			handled = true;
    			break;
    			
    		case R.id.shuffle_mode_on:
    			setShuffleMode(PlayOrder.SHUFFLE, null);
    			break;
    		case R.id.shuffle_mode_off:
    			setShuffleMode(PlayOrder.SEQUENTIAL, null);
    			break;

    		case R.id.repeat_mode_off:
    			// Repeat changes from the menu need a playlist; without one the item falls through
    			// as unhandled.
    			if (playlist != null)
    			{
    				setRepeatMode(RepeatMode.OFF, null);
    				handled = true;
    			}
    			break;

    		case R.id.repeat_mode_single:
    			if (playlist != null)
    			{
    				setRepeatMode(RepeatMode.ONE_TRACK, null);
    				handled = true;
    			}
    			break;

    		case R.id.repeat_mode_all:
    			if (playlist != null)
    			{
    				setRepeatMode(RepeatMode.ALL_TRACKS, null);
    				handled = true;
    			}
    			break;

			default:
				break;
		}
		// Handle item selection.
		return  handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Plays the track at the given position.
	 *
	 * @param	index		The item's 0-based position in the playlist.
	 */
	void playTrack(int index) {

		// The index is set on the activity playlist before the service receives that playlist, so
		// the service starts at the chosen track.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// The item is read through the list adapter, which must already be set; no playback starts
		// when the adapter yields no item or no service is connected.
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			// Autoplay is turned off, and playback is requested with TRACK_INDEX through a service
			// intent.
			audioService.setAutoPlay(false);

			Intent serviceIntent = new Intent(
					audioService.getPlayAction(),
					null, this, audioService.getClass());
			serviceIntent.putExtra(
					"com.Garvalix.Maher.Al.Mueaqly.extra.TRACK_INDEX", index);
			startService(serviceIntent);

			// updateSeekBar rewrites the title only when this reference is null, so nulling it
			// makes the next call show the new track's now-playing text.
			trackTitleView = null;

			// When not yet bound, the same play intent is used to bind; bindRequested keeps
			// onStart from binding again.
			if (!serviceBound) {
				// Bind, wait for the service to connect,
				// and start playing.
				bindRequested = true;
				bindService(serviceIntent, serviceConnection,
					   	Context.BIND_AUTO_CREATE);
			}
			else {
				// Update the UI for the new track.
				updateSeekBar();
			}
		}
	}	// end playTrack().

	/**
	 * Checks whether the cache holds a file for the given URI.
	 */
	boolean isCachedFileAvailable(String uri) {
		// False without a cache service or for a null or empty URI; otherwise true only if the
		// cache's file path for the URI exists on disk.
		return audioCacheService != null && uri != null && uri.length() > 0 &&
				new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Carries the service's current track and player state over to a newly
	 * loaded playlist and hands that playlist to the service.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// Does nothing without a service or a new playlist. If the service has no playlist, it
		// simply receives the new one.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// When the service holds the same playlist (same id) as the new one, its
				// current track index is carried over before the player state is copied.
				if (!servicePlaylist.matches(playlist) || servicePlaylist.isSamePlaylist(newPlaylist)) {
					// Reached when the service's playlist differs from the activity's old playlist
					// or has the new playlist's identity. If it is not the same playlist as the
					// new one, the service is playing something else and keeps it. When the
					// service's playlist matches the old one but is not the same as the new one,
					// this block is skipped and the new playlist is handed over without carrying
					// the index.
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Restore the current track index.
					int trackIndex = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only if its item is still the service's
					// current item. Otherwise the current item is searched for in the new
					// playlist, first as an item and then by URI. For example, if the service
					// shows index 4 but its current track sits at index 6 in the new playlist,
					// indexOf yields 6.
					if ((trackIndex == -1) ||
						!AudioItem.isSame(
								servicePlaylist.getItem(trackIndex),
								audioService.getCurrentItem())) {
						AudioItem currentTrackItem = audioService.getCurrentItem();
						if (currentTrackItem != null) {
							trackIndex = newPlaylist.indexOf(currentTrackItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(currentTrackItem.getUri());
							}
						}
						else {
							trackIndex = -1;
						}
					}
					// An index of -1 or an out-of-range index leaves the new playlist's own
					// current index.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// Preserve the play mode (playing or paused).
				newPlaylist.setPlayerState(audioService.getState());
			}
			// refresh follows setPlaylist, as in the other places that hand the service a
			// playlist.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}	// end syncServicePlaylist().
	
	final void setTrackTitle(String titleText) {

		// statusText is set even when the view is missing, so the text is still saved and compared
		// by the receivers.
		statusText = titleText;

		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(
					R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(titleText);
		}
	}	// end setTrackTitle().


	/**
	 * Gets the user's selected shuffle mode. If not found in preferences,
	 * gets the mode from the current playlist (if available) or  the 
	 * audio service (if available).
	 * 
	 * @return The current shuffle mode.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder shuffleMode = null;

		SharedPreferences prefs =
			getSharedPreferences("com.Garvalix.Maher.Al.Mueaqly.AudioActivity", 0);
		if (prefs != null) {
			String prefsShuffleName = prefs.getString(
					"PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name());
			// Because getString falls back to SEQUENTIAL, the fallbacks below run only when
			// getSharedPreferences returns null; a stored name that is not a PlayOrder constant
			// makes valueOf throw.
			shuffleMode = PlayOrder.valueOf(prefsShuffleName);
		}

		// Fallback order: the activity's playlist, then the service, then SEQUENTIAL.
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getPlayOrder();
			}
			else {
				if (audioService != null) {
					shuffleMode = audioService.getPlayOrder();
				}
				else {
					shuffleMode = PlayOrder.SEQUENTIAL;
				}
			}
		}
		return shuffleMode;
	}	// end getShuffleMode()


	/**
	 * Gets the user's selected repeat mode. If not found in preferences,
	 * gets the mode from the current playlist (if available) or the 
	 * audio service (if available). 
	 * 
	 * @return The current repeat mode.
	 */
	final RepeatMode getRepeatMode() {

		RepeatMode repeatMode = null;

		SharedPreferences prefs =
				getSharedPreferences("com.Garvalix.Maher.Al.Mueaqly.AudioActivity", 0);
		if (prefs != null) {
			String prefsRepeatName = prefs.getString("REPEAT_MODE",
					RepeatMode.OFF.name());
			// Same rule as in getShuffleMode: the OFF default means the later fallbacks apply only
			// without a preferences object, and an unknown stored name throws.
			repeatMode = RepeatMode.valueOf(prefsRepeatName);
		}

		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}
			else {
				if (audioService != null) {
					repeatMode = audioService.getRepeatMode();
				}
				else {
					repeatMode = RepeatMode.OFF;
				}
			}
		}
		return repeatMode;
	}	// end getRepeatMode().


	/**
	 * Sets the user's choice of shuffle mode, SEQUENTIAL or SHUFFLE.
	 * The setting is saved to preferences. The current playlist and the
	 * service's playlist are updated.
	 *
	 * @param mode  The playlist shuffle mode to save. 
	 */
	private void setShuffleMode(PlayOrder mode, String userMessage) {

		// The activity's playlist is reordered at once when shuffle is turned on; turning it off
		// only changes the play order.
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(mode);
			// The service's playlist is shuffled only when there is no activity playlist or
			// hasSameOrder reports that the two orders differ, so a playlist already matching the
			// activity's fresh shuffle is not shuffled again.
			if (mode == PlayOrder.SHUFFLE &&
					(playlist == null || !servicePlaylist.hasSameOrder(playlist))) {
				servicePlaylist.shuffle();
			}
		}

		updateShuffleIndicator(mode);

		// Save the user's shuffle mode choice to the application preferences.
		SharedPreferences prefs = getSharedPreferences(
				"com.Garvalix.Maher.Al.Mueaqly.AudioActivity", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Stored by name so getShuffleMode can read it back with valueOf; commit returns
				// only after the write.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		// Menu selections pass null and stay silent; the indicator taps pass a message to toast.
		if ((userMessage != null) && (userMessage.length() > 0)) {
			showToast(userMessage);
		}
	}	// end setShuffleMode().


	/**
	 * Updates the shuffle mode indicator.
	 *
	 * @param playOrder The shuffle mode.
	 */
	void updateShuffleIndicator(PlayOrder playOrder) {

		ImageView indicator = (ImageView)findViewById(
				R.id.indicator_shuffle);
		if (indicator != null) {
			// Only SHUFFLE shows the on image; SEQUENTIAL and any other order show the off image.
			switch (playOrder) {
				case SHUFFLE:
				{
					
					indicator.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_indicator_shuffle_on));
					
				}
				
				break;

				case SEQUENTIAL:
				default:
				{
					indicator.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_indicator_shuffle_off));
				}
				break;
			}
		}
	}	// end updateShuffleIndicator().


	/**
	 * Sets the user's choice of repeat mode, OFF, ONE_TRACK or ALL_TRACKS.
	 * The setting is saved to preferences. The service and the current
	 * playlist are updated.
	 *
	 * @param mode  The playlist repeat mode to save. 
	 */
	private void setRepeatMode(RepeatMode mode, String userMessage) {

		// Set the repeat mode on the service.
		if (audioService != null) {
			// The service receives the mode through its own setter rather than through its
			// playlist, unlike in setShuffleMode.
			audioService.setRepeatMode(mode);
		}

		// Set the repeat mode on the activity playlist.
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);

		// Save the user's repeat mode choice to the application preferences.
		SharedPreferences prefs =
				getSharedPreferences("com.Garvalix.Maher.Al.Mueaqly.AudioActivity", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE",
						mode.name());
				editor.commit();
			}
		}

		if ((userMessage != null) && (userMessage.length() > 0)) {
			showToast(userMessage);
		}
	}	// end setRepeatMode().


	/**
	 * Updates the repeat mode indicator image.
	 *
	 * @param repeatMode The repeat mode.
	 */
	void updateRepeatIndicator(RepeatMode repeatMode) {

		ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			// Each mode has its own image, and an unexpected value shows the off image.
			switch (repeatMode) {
				case OFF:
				{
					indicator.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_indicator_repeat_off));
				}
				break;
				
				case ONE_TRACK:
				{
					indicator.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_indicator_repeat_one));
				}
				break;
				
				case ALL_TRACKS:
				{
					indicator.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_indicator_repeat_all));
					
				}
				break;

				default:
				{
					indicator.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_indicator_repeat_off));
				}
				break;
			}
		}
	}	// end updateRepeatIndicator().


	private void showToast(String message) {
		// A null or empty message shows nothing.
		if ((message != null) && (message.length() > 0)) {

			// Reuse a single toast.
			if (toast == null) {
				// Created once with empty text; later calls only change the text and show it
				// again.
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}	// end showToast()


	void updatePlayPauseButtons(boolean startPlaying) {

		// The pause button shows only when playback is requested and the service holds this
		// playlist; otherwise the play button shows. When both buttons exist, exactly one ends up
		// visible.
		boolean playing = false;
		if (startPlaying && isPlayingThisPlaylist()) {
			playing = true;
		}

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}

	}	// end updatePlayPauseButtons()


	final boolean isPlayingThisPlaylist() {
		// False when there is no service or no playlist. Otherwise isSamePlaylist decides, so
		// another playlist in the service counts as not playing this one.
		return (audioService != null) &&
			(playlist != null) &&
			playlist.isSamePlaylist(audioService.getPlaylist());
	}	// end isPlayingThisPlaylist().


	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);

		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateTheme(actionBar, themeIndex);

		// The player type is read from preferences on each start.
		playerType = PodcastPreferences.getPlayerType(this);
		// Connect to the service. Start the service if it is not running.
		if (!serviceBound && !bindRequested) {
			// Binding with BIND_AUTO_CREATE starts the service if it is not running; bindRequested
			// marks the pending request so a second onStart does not bind again before onStop
			// unbinds.
			bindRequested = true;
			Intent serviceIntent = new Intent(
					"com.Garvalix.Maher.Al.Mueaqly.audio.action.START",
					null, this, AudioService.class);
			// The START intent carries player type 0.
			serviceIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.PLAYER_TYPE", 0);
			bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only if its field is null, matching onStop, which
		// unregisters it and nulls the field.
		if (audioServiceReceiver == null) {
			IntentFilter audioFilter =
				new IntentFilter("com.Garvalix.Maher.Al.Mueaqly.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);

			// Receives state, position, now-playing text, track and error broadcasts, which it
			// ignores unless the service holds this playlist.
			audioServiceReceiver = new Audio86878$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver,
					   	audioFilter);
			}
		}	// end if audioServiceReceiver == null. 

		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter(
					"com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Audio86878$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver,
					   	ringtoneFilter);
			}
		}	// end if ringtoneReceiver == null

		// Receives load, not-loaded, saved, expanded and error results from the playlist manager;
		// a not-loaded result triggers expandPlaylist.
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.Garvalix.Maher.Al.Mueaqly.Audio86878.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86878.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86878.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86878.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86878.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Audio86878$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver,
					   	filter);
			}
		}	// end if playlistManagerReceiver == null.

		// Reload the seek bar.
		updateSeekBar();
	}	// end onStart()


	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are refreshed here: a stored EXPANDED status starts a new
		// expansion, and SAVED requests the saved copy with a one-day maximum age; any other
		// status does nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Audio86878_PlaylistManager.getStoredStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				requestPlaylistLoad(86400000L);
			}
		}
	}	// end onRestart()


	@Override
	protected void onResume() {
		super.onResume();

		// Applied here rather than in onRestoreInstanceState, then cleared.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);
	}	// end onResume()


	@Override
	protected void onUserLeaveHint() {
		AudioService connectedService = audioService;
	}	// end onUserLeaveHint()


	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);

		super.onPause();

		// Saves the list scroll position and the playlist's player state and current index to the
		// activity's preferences whenever the activity leaves the foreground.
		savePlaylistPosition();

		// Cleared on every pause; onRetainNonConfigurationInstance sets it again during a
		// configuration change.
		retainingConfiguration = false;
	}	// end onPause()


	@Override
	protected void onStop() {

		super.onStop();

		// The playlist is saved on stop only when it is expandable and the manager reports that it
		// is not already saving or expanding.
		if (playlistExpandable &&
				!Audio86878_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylistState();
		}

		// The cache-state task is cancelled with interruption allowed.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		// Unbinds even if only a bind request is pending, then clears both flags so onStart binds
		// again.
		if (serviceBound || bindRequested) {
			unbindService(serviceConnection);
			serviceBound = false;
			bindRequested = false;
		}

		// Cancel the receivers that may be running. 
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

		// These view references are dropped and looked up again later; a null trackTitleView also
		// makes the next updateSeekBar rewrite the title.
		trackTitleView = null;
		seekBar = null;

		// Removes the refresh spinner and clears any deferred progress request.
		hideRefreshProgress();

		ActivityTracker.onStop(this);
	}	// end onStop()


	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		// Restore this position in onResume().
		listState = getListView().onSaveInstanceState();
		// The list state is also kept in listState; onRestoreInstanceState reads it back.
		outState.putParcelable("listState", listState);

		// Written only when a metadata fetch is pending; onCreate treats its presence as a pending
		// fetch.
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo",
					pendingTrackItem);
		}

		outState.putBoolean("ShowingTrackInfo",
				showingTrackInfo);

		// The scroll offset is written only while the info dialog shows; otherwise the key is
		// absent and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			ScrollView sv = (ScrollView)trackInfoView.findViewById(
				R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				outState.putInt("TrackInfoScrollY",
						trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		// Saved under the keys onCreate reads back.
		outState.putBoolean("StartProgressWhenActionReady",
				refreshProgressPending);
		outState.putBoolean("NeedRefreshAction",
				needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable",
				playlistExpandable);

		outState.putString("StatusText", statusText);
	}	// end onSaveInstanceState()


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		// Only the list state is read here; everything else is restored in onCreate.
		super.onRestoreInstanceState(savedInstanceState);

		// Restored in onResume().
		listState = savedInstanceState.getParcelable("listState");
	}	// end onRestoreInstanceState()

	/**
	 * Creates a Share intent with text describing the current track.
	 * Falls back to the activity's title if no track text is available.
	 */
	private Intent createShareIntent() {
		// Starts empty; each branch may fill it, and an empty result falls back to the action bar
		// title.
		String shareText = "";
		// With a prepared service, the now-playing text is used unless it is empty or the no-track
		// string, and the current item's URI is appended after a space when the item shows it.
		// This branch reads the service even if it holds another playlist.
		if (audioService != null &&
				audioService.isPrepared()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0  &&
				trackTitle.equals(getString(R.string.no_track)) == false) {
				shareText = getString(R.string.listening_to, trackTitle);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null &&
					item.showsUri()) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += item.getUri();
			}
		}
		else {	// see if a track is current.
			// Without a prepared service, the playlist's current track (an index other than -1) is
			// described by buildTrackLabel.
			if (playlist != null &&
					playlist.getCurrentIndex() != -1) {
				AudioItem item = playlist.getCurrentItem();
				shareText = buildTrackLabel(item);
			}
		}

		// Assemble a shared string.
		if (shareText.length() == 0) {
			String title = ActionBarHelper.getTitle(this, 
					themeIndex);
			shareText = getString(R.string.listening_to, title);
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}	// end createShareIntent().

	@Override
	public void onClick(View v) {
		if (v != null) {
			final int id = v.getId();
			// Play hands the activity playlist to the service, then asks it to play the playlist's
			// current index, or 0 when there is no playlist, with player type 0.
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.refresh();
					
					Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					
					int trackIndex = 0;
					if (playlist != null)
					{
						trackIndex = playlist.getCurrentIndex();
					}
					serviceIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.TRACK_INDEX", trackIndex);
					serviceIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.PLAYER_TYPE", 0);
					startService(serviceIntent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
			}
			else if (id == R.id.prev)
			{
				// Previous and next go through the service only when it holds this playlist.
				// Otherwise only the activity playlist's current index moves and the list is
				// redrawn to show it, or an error toast appears when there is no playlist.
				if (isPlayingThisPlaylist())
				{
					Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
				else if (playlist != null)
				{
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next)
			{
				if (isPlayingThisPlaylist())
				{
					Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
				else if (playlist != null)
				{
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				// The shuffle box toggles: SEQUENTIAL becomes SHUFFLE and anything else becomes
				// SEQUENTIAL, each with a toast.
				if (getShuffleMode() == PlayOrder.SEQUENTIAL)
				{
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			
			else if (id == R.id.indicator_repeat_box)
			{
				RepeatMode repeatMode = getRepeatMode();
				// The repeat box cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each
				// step with a toast.
				switch (repeatMode)
				{
					case OFF:
					{
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					}
					break;
					
					case ONE_TRACK:
					{
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					}
					
					break;
					
					case ALL_TRACKS:
					{
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					}
					break;

					default:
					break;
				}
			}
		}
	}	// end onClick()
	

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {

		boolean handled = false;
		// onCreateContextMenu uses the row's list position as the item id and the action as the
		// group id, so the id is turned back into a playlist index by adding playlistOffset.
		int position = item.getItemId();
		// An id of -1 goes straight to the superclass.
		if (position != -1) {
			position += playlistOffset;
			handled = true;

			switch (item.getGroupId()) {

				// Groups 1, 2 and 3 pass types 1, 2 and 4, the values of
				// RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM, which
				// getRingtoneTypeLabel and setAsRingtone compare against.
				case 1:	// Set as ringtone
				{
					if (ringtoneEnabled) {
						setAsRingtone(position, 1);
					}
				}
				break;

				case 2:	// Set as notification
				{
					if (notificationEnabled) {
						setAsRingtone(position, 2);
					}
				}
				break;

				case 3:	// Set as alarm
				{
					if (alarmEnabled) {
						setAsRingtone(position, 4);
					}
				}
				break;

				case 4:	// Share
				{
					if (shareEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							// Shares the selected row's track rather than the playing one; a
							// missing item or a missing playlist shows an error toast instead.
							AudioItem trackItem = playlist.getItem(position);
							if (trackItem != null) {
								String shareText = buildTrackLabel(trackItem);
								if (shareText.length() == 0) {
									String actionbarTitle =
											ActionBarHelper.getTitle(this, 
													themeIndex);
									shareText = getString(R.string.listening_to, 
											actionbarTitle);
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
							}
							else {
								Toast.makeText(this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
						}

						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
				}
				break;

				case 6:	// Track Info
				{
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(position);
						if (trackItem != null) {
							trackItem.getType().isLiveStream();
							// The chosen track is stored before showDialog(3) because
							// onPrepareDialog for that dialog reads pendingTrackItem to start the
							// metadata fetch.
							pendingTrackItem = trackItem;
							showDialog(3);
						}	// end if selected track is OK
					}	// end if playlist is OK
				}
				break;

				case 11:	// Download (autoplay)
				{
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(position);
						// Only downloadable tracks that are not live streams are downloaded. With
						// the cache service connected it is called directly; otherwise a DOWNLOAD
						// intent with the URI and the AUTOPLAY flag starts the service. Case 11
						// passes true in both paths and case 12 passes false.
						if (trackItem != null &&
								trackItem.isDownloadable() &&
								!trackItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(trackItem.getUri(), 
										false, true);
							}
							else {
								Intent downloadIntent = new Intent(
										"com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.DOWNLOAD", null, 
										getApplicationContext(), 
										AudioCacheService.class);
	
								downloadIntent.putExtra(
										"com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI",
										trackItem.getUri());
								downloadIntent.putExtra(
										"com.Garvalix.Maher.Al.Mueaqly.extra.AUTOPLAY", 
										true);
	
								startService(downloadIntent);
							}
						}
					}
				}
				break;

				case 12:	// Download (no autoplay)
				{
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(position);
						if (trackItem != null &&
								trackItem.isDownloadable() &&
								!trackItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(trackItem.getUri(), 
										false, false);
							}
							else {
								Intent downloadIntent = new Intent(
										"com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.DOWNLOAD", null, 
										getApplicationContext(), 
										AudioCacheService.class);
	
								downloadIntent.putExtra(
										"com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI",
										trackItem.getUri());
								downloadIntent.putExtra(
										"com.Garvalix.Maher.Al.Mueaqly.extra.AUTOPLAY", 
										false);
	
								startService(downloadIntent);
							}
						}
					}
				}
				break;

				case 13:	// Cancel download
				{
					// Unlike download and delete, cancelling works only through a connected cache
					// service.
					if (playlist != null) {
						if (audioCacheService != null) {
							AudioItem trackItem = playlist.getItem(position);
							if (trackItem != null) {
								audioCacheService.cancelDownload(trackItem.getUri());
							}
						}
					}
				}
				break;

				// Cases 14 and 15 both call playTrack with the same index.
				case 14:	// Play cached track (from beginning)
				{
					playTrack(position);
				}
				break;

				case 15:	// Play cached track (from start or resume point)
				{
					playTrack(position);
				}
				break;

				case 16:	// Pause cached track
				{
					// Pause and stop act only when the service holds this playlist and the
					// selected row is its current track.
					if ((audioService != null) && (playlist != null)) {
						if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(position)) {
							audioService.refresh();
							audioService.setAutoPlay(false);

							Intent serviceIntent = new Intent(
									audioService.getPauseAction(),
									null, this, audioService.getClass());
							startService(serviceIntent);
						}
					}
				}
				break;

				case 17:	// Stop playing cached track
				{
					if ((audioService != null) && (playlist != null)) {
						if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(position)) {
							audioService.refresh();
							audioService.setAutoPlay(false);

							Intent serviceIntent = new Intent(
									audioService.getStopAction(),
									null, this, audioService.getClass());
							startService(serviceIntent);
						}
					}
				}
				break;

				case 18:	// Restart cached track
				{
					// For the service's current track, playback seeks to 0 and the cache's saved
					// progress for it is reset. For any other track only the cache progress is
					// reset, which needs the cache service. The list is redrawn only if one of
					// these happened.
					boolean restartingTrack = false;
					if ((audioService != null) && (playlist != null)) {
						if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(position)) {
							restartingTrack = true;
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(
										playlist.getItemUri(position),
										0);
							}
						}
						else {
							if (audioCacheService != null) {
								audioCacheService.setProgress(
										playlist.getItemUri(position),
										0);
								restartingTrack = true;
							}
						}
						if (restartingTrack) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
				break;

				case 19:	// Delete cached file
				{
					// Deleting uses the cache service when connected, otherwise a DELETE intent
					// with the track URI.
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(position);
						if (trackItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteAudio(trackItem.getUri());
							}
							else {
								Intent cacheIntent = new Intent(
										"com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.DELETE",
										null, 
										getApplicationContext(), 
										AudioCacheService.class);

								cacheIntent.putExtra(
									"com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI", 
									trackItem.getUri());

								startService(cacheIntent);
							}
						}
					}
				}
				break;

				default:
				{
					// Unknown groups go to the superclass, which decides the result.
					handled = super.onContextItemSelected(item);
				}
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}	// end onContextItemSelected()


	/**
	 * Records that the activity is being recreated for a configuration change.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() 
	{
		// Marks a configuration change; onPause clears the mark again.
		retainingConfiguration = true;

		return super.onRetainNonConfigurationInstance();
	}	// end onRetainNonConfigurationInstance()

	@Override
	public void onBackPressed() 
	{
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}	// end onBackPressed().


	@Override
	protected void onDestroy() 
	{
		ActivityTracker.onDestroy(this);

		super.onDestroy();

		AudioService connectedService = audioService;
		// Cancels any running metadata fetch and forgets the pending track.
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;

		// The service reference is dropped; unbinding already happened in onStop.
		audioService = null;
		// Clears both drawables before dropping the view reference.
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}	// end onDestroy()

	

	/**
	 * Runs before every showing of a managed dialog, so dialog 2 is refilled and dialog 3 starts a
	 * new fetch each time it appears.
	 */
	@Override
		protected void onPrepareDialog(int id, Dialog dialog)
		{
			super.onPrepareDialog(id, dialog);

			if (id == 2)									// Show track metadata.
			{
				// Each metadata section below follows one rule: heading, divider line and text are
				// shown together when the text is non-empty and hidden together otherwise. Only
				// the title always shows, with a placeholder when it is empty.
				if (showingTrackInfo && trackInfoView != null)
				{
					TextView view = null;
					View headerView = null;
					View lineView = null;

					// Title.
					TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (tv != null)
					{
						if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						{
							tv.setText(trackInfoTitle);
						}
						else
						{
							tv.setText(getString(R.string.track_has_no_title));
						}
					}

					// Artist.
						headerView = trackInfoView.findViewById(R.id.artist_heading);
						lineView = trackInfoView.findViewById(R.id.artist_line);
						view = (TextView)trackInfoView.findViewById(R.id.artist_text);
	
						if (trackInfoArtist != null && trackInfoArtist.length() > 0)
						{
							if (headerView != null)
							{
								headerView.setVisibility(View.VISIBLE);
							}
							if (lineView != null)
							{
								lineView.setVisibility(View.VISIBLE);
							}
							if (view != null)
							{
								view.setText(trackInfoArtist);
								view.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							if (headerView != null)
							{
								headerView.setVisibility(View.GONE);
							}
							if (lineView != null)
							{
								lineView.setVisibility(View.GONE);
							}
							if (view != null)
							{
								view.setVisibility(View.GONE);
							}
						}
						
					
					// Album.
						headerView = trackInfoView.findViewById(R.id.album_heading);
						lineView = trackInfoView.findViewById(R.id.album_line);
						view = (TextView)trackInfoView.findViewById(R.id.album_text);

						if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
						{
							if (headerView != null)
							{
								headerView.setVisibility(View.VISIBLE);
							}
							if (lineView != null)
							{
								lineView.setVisibility(View.VISIBLE);
							}
							if (view != null)
							{
								view.setText(trackInfoAlbum);
								view.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							if (headerView != null)
							{
								headerView.setVisibility(View.GONE);
							}
							if (lineView != null)
							{
								lineView.setVisibility(View.GONE);
							}
							if (view != null)
							{
								view.setVisibility(View.GONE);
							}
						}
						
					

					// Year.
						headerView = trackInfoView.findViewById(R.id.year_heading);
						lineView = trackInfoView.findViewById(R.id.year_line);
						view = (TextView)trackInfoView.findViewById(R.id.year_text);

						if (trackInfoYear != null && trackInfoYear.length() > 0)
						{
							if (headerView != null)
							{
								headerView.setVisibility(View.VISIBLE);
							}
							if (lineView != null)
							{
								lineView.setVisibility(View.VISIBLE);
							}
							if (view != null)
							{
								view.setText(trackInfoYear);
								view.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							if (headerView != null)
							{
								headerView.setVisibility(View.GONE);
							}
							if (lineView != null)
							{
								lineView.setVisibility(View.GONE);
							}
							if (view != null)
							{
								view.setVisibility(View.GONE);
							}
						}
					
					// Shoutcast metadata.

					headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
						lineView = trackInfoView.findViewById(R.id.shoutcast_line);
							view = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

						if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
						{
							if (headerView != null)
							{
								headerView.setVisibility(View.VISIBLE);
							}
							if (lineView != null)
							{
								lineView.setVisibility(View.VISIBLE);
							}
							if (view != null)
							{
								view.setText(trackInfoShoutcast);
								view.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							if (headerView != null)
							{
								headerView.setVisibility(View.GONE);
							}
							if (lineView != null)
							{
								lineView.setVisibility(View.GONE);
							}
							if (view != null)
							{
								view.setVisibility(View.GONE);
							}
						}
					
					// Description.
						headerView = trackInfoView.findViewById(R.id.description_heading);
						lineView = trackInfoView.findViewById(R.id.description_line);
						view = (TextView)trackInfoView.findViewById(R.id.description_text);
						
						
						if (trackInfoDescription != null && trackInfoDescription.length() > 0)
						{							
							if (headerView != null)
							{
								headerView.setVisibility(View.VISIBLE);
							}
							if (lineView != null)
							{
								lineView.setVisibility(View.VISIBLE);
							}
							if (view != null)
							{
								view.setText(trackInfoDescription);
								view.setVisibility(View.VISIBLE);
								
								// Posted to the scroll view so it runs later on the UI thread,
								// after the text set here; it is posted only when a description
								// exists.
								ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
								if (scroller != null)
								{
									scroller.post(
											new StreamScrollToPositionTask(this, scroller));
								}
								
							}
						}
						else
						{
							if (headerView != null)
							{
								headerView.setVisibility(View.GONE);
							}
							if (lineView != null)
							{
								lineView.setVisibility(View.GONE);
							}
							if (view != null)
							{
								view.setVisibility(View.GONE);
							}
					}
				}
			}
			else if (id == 3)	// Getting Track or Stream Metadata
			{
				AudioItem trackItem = pendingTrackItem;
				if (trackItem != null)
				{
					// Live streams fetch stream metadata by URI; other tracks read the asset file
					// or the file at the URI. The task is kept in trackInfoTask so onDestroy can
					// cancel it.
					if (trackItem.getType().isLiveStream())
					{
						// Get the stream metadata.
						pendingTrackItem = trackItem;
						StreamMetadataCallback2 callback =
								new StreamMetadataCallback2(this, trackItem);
						LiveStreamTask streamMetadataLoader =
								new LiveStreamTask(callback);
						trackInfoTask = streamMetadataLoader;
						streamMetadataLoader.execute(new String[]{trackItem.getUri()});
					}
					else
					{
						// Get the track metadata.
						pendingTrackItem = trackItem;
						StreamTrackInfoCallback callback =
							new StreamTrackInfoCallback(this, trackItem);
						if (trackItem.isAsset())
						{
							MetadataLoaderTask trackMetadataLoader =
								new MetadataLoaderTask(callback);
							trackInfoTask = trackMetadataLoader;
								try
								{
									String assetFileName = trackItem.getUri();
									// Assets inside a playlist folder are opened by joining folder
									// and URI; for example, folder music and URI a.mp3 open
									// music/a.mp3. A null or empty folder uses the URI as is.
									String assetFolder = (playlist != null) ? playlist.getFolder() : null;
									if ((assetFolder != null) &&
										!"".equals(assetFolder))
									{
										assetFileName = (assetFolder + "/" +
											trackItem.getUri());
									}
									AssetFileDescriptor afd = getAssets().openFd(assetFileName);
									trackMetadataLoader.execute(new AssetFileDescriptor[]{afd});
								}
								catch (IOException ioex)
								{
									// If the asset cannot be opened, the task and the pending
									// track are cleared and a fallback task is posted in place of
									// the callback.
									ioex.printStackTrace();
									trackInfoTask = null;
									pendingTrackItem = null;
									if (handler != null)
									{
										handler.post(
												new StreamTrackInfoFallbackTask(this,
														trackItem));
									}
								}
						}
						else
						{
							FileTrackInfoTask fileTrackInfoLoader =
								new FileTrackInfoTask(callback);
							trackInfoTask = fileTrackInfoLoader;
							fileTrackInfoLoader.execute(new String[]{trackItem.getUri()});
						}
					}
				}
				else
				{
					// We were waiting for track info, but did not get it.
					if (handler != null)
					{
						// With no pending track, such as after a restore that saved none, an error
						// task is posted.
						handler.post(
								new StreamTrackInfoErrorTask(this));
					}
				}
			}	// end if we must get metadata for a track or stream.
		}	// end onPrepareDialog()

	/**
	 * The managed-dialog mechanism calls this once per dialog id; later showings reuse the dialog,
	 * and only onPrepareDialog runs again.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch (id)
		{
			case 0:
			{
			dialog = AboutDialogFactory.create(this);
			}
			break;

			case 2:	// Track info
			{
				LayoutInflater inflater =
					LayoutInflater.from(this);
				// The track-info layout is kept in trackInfoView because onPrepareDialog and
				// onSaveInstanceState read its views.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

				// Prepare the dialog box.
				dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok,
						new StreamClickResetListener(this))
						.setOnCancelListener(new StreamCancelResetListener(this))
						.create();
			}
			break;

			case 3:	// Getting Track or Stream Metadata
			{
				ProgressDialog progress = new ProgressDialog(this);
				dialog=progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(
						new StreamCancelLoadListener(this));
			}
			break;

			default:
			{ 
				dialog = super.onCreateDialog(id);
			}
			break;
		}

		return dialog;
	}	// end onCreateDialog()


	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info =
			(AdapterView.AdapterContextMenuInfo)menuInfo;

		// Menu items use the raw list position as their id, and the menu is built only for a valid
		// playlist index after playlistOffset is added.
		int trackIndex = info.position + playlistOffset;

		if ((playlist != null) && playlist.isValidIndex(trackIndex)) {

			AudioItem trackItem = playlist.getItem(trackIndex);
			// Track info is offered only when the item exists; otherwise the header falls back to
			// a generic title.
			if (trackItem != null)
			{
				menu.setHeaderTitle(trackItem.getTitle());
				
				// Track info.
				menu.add(6, info.position, 0,
					R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry needs telephony; the notification, alarm and share entries need
			// only their flags.
			if (ringtoneEnabled && hasTelephony())
			{
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled)
			{
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled)
			{
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			
			if (shareEnabled)
			{
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}	// end onCreateContextMenu()

	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id)
	{
		// A tap on a row plays its track; a negative index, possible only with a negative offset,
		// is ignored.
		int trackIndex = playlistOffset + position;
		if (trackIndex >= 0)
		{
			playTrack(trackIndex);
		}

		super.onListItemClick(listView, v, position, id);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				// The checked submenu items are recomputed from preferences each time the menu
				// opens, so they also follow taps on the indicator boxes.
				PlayOrder checkedMode = getShuffleMode();
				// Check the selected shuffle mode.
				MenuItem shuffleAction = subMenu.findItem(
						checkedMode == PlayOrder.SEQUENTIAL ?
						R.id.shuffle_mode_off :
						R.id.shuffle_mode_on);
				if (shuffleAction != null) {
					shuffleAction.setChecked(true);
				}
			}
		}

		// Recheck the user's preference for repeat mode.
		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode checkedMode = getRepeatMode();
				// Any mode other than ONE_TRACK and ALL_TRACKS checks the off item.
				int itemId = R.id.repeat_mode_off;
				switch (checkedMode) {

					case ONE_TRACK:
					{
						itemId = R.id.repeat_mode_single;
					}
					break;

					case ALL_TRACKS:
					{
						itemId = R.id.repeat_mode_all;
					}
					break;

					case OFF: 
					default:
					{
						itemId = R.id.repeat_mode_off;
						
					}
					break;
				}

				// Check the selected repeat mode.
				MenuItem repeatAction = subMenu.findItem(itemId);
				if (repeatAction != null) {
					repeatAction.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}	// end onPrepareOptionsMenu()


	/**
	 * Asks the playlist manager to expand the playlist from the track
	 * resources and save it afterwards, and shows the refresh progress.
	 */
	final void expandPlaylist() {

		// The manager is given the resource array IDs, the file name, a save-after-expanding flag,
		// and the playlist shell built below as its current playlist; the playlist manager
		// receiver copies the result when PLAYLIST_EXPANDED arrives.
		Intent serviceIntent = new Intent(
				"com.Garvalix.Maher.Al.Mueaqly.Audio86878.PlaylistManager.action.EXPAND", 
				null, getApplicationContext(),
				Audio86878_PlaylistManager.class);

		// Set up a new playlist.
		Playlist newPlaylist =
			new PlaylistExpander(this)
			.setUri("Audio86878/playlist_515306_530702_86878")
					    .setBuildMode(PlaylistBuildMode.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
				.build();

		// Unlike the direct build in onCreate, this playlist gets no resources. A null build shows
		// an error toast and refreshes the list with the existing playlist.
		if (newPlaylist != null) {
			Audio86878_PlaylistManager.setCurrentPlaylist(newPlaylist);

			serviceIntent.putExtra(
					"com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILES_RES_ID", 
					R.array.Audio86878_track_files);
			serviceIntent.putExtra(
					"com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio86878_track_titles);
			serviceIntent.putExtra(
					"com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio86878_track_descriptions);
			serviceIntent.putExtra(
					"com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio86878_track_types);
			serviceIntent.putExtra(
					"com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", 
					"Audio86878_playlist.json");
			serviceIntent.putExtra(
					"com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);

			startService(serviceIntent);
			// Shows the spinner now, or defers it until the options menu exists.
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this,
				R.string.unable_to_expand_playlist,
				Toast.LENGTH_LONG).show();
			ListView listView = getListView();
			updateListAdapter(listView);
		}
	}	// end expandPlaylist().

	final void updateSeekBar() {

		// The seek bar is looked up on each call because onStop clears the field. It is enabled
		// only while the service holds this playlist.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((audioService != null) &&
					isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);

				// Until the service is prepared, the bar just shows 0.
				if (audioService.isPrepared()) {
					// Set the range of the progress bar to match the track length.

					int seekRangeEnd = audioService.getDuration();
					// The bar's range is the track duration, so progress values are positions in
					// the same unit.
					seekBar.setMax(seekRangeEnd);

					if (trackTitleView == null) {
						String status = audioService.getNowPlayingText();
						setTrackTitle(status);
					}
					int currentPosition = audioService.getPosition();
					// A position of -1 shows 0:00 and progress 0; a duration of -1 likewise shows
					// 0:00 as the total.
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						String currentTimeText =
							TimeFormatter.format(currentPosition);
						setCurrentTimeText(currentTimeText);
					}
					else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}

					seekRangeEnd = audioService.getDuration();
					if (seekRangeEnd != -1) {
						String totalTimeText =
							TimeFormatter.format(seekRangeEnd);
						setTotalTimeText(totalTimeText);
					}
					else {
						setTotalTimeText("0:00");
					}

					// Update the seek display again in one second.
					if (audioService.isPlaying()) {
						// While playing, seekUpdater is posted to run in 1000 ms.
						seekBar.postDelayed(seekUpdater, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				// A new seek listener is attached on each call.
				seekBar.setOnSeekBarChangeListener(
						new SeekListener(this));

				// Update the controls labels.
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}	// end updateSeekBar()

	private void setTotalTimeText(String totalTimeText) {
		// Both time setters look up their view lazily and do nothing if the layout lacks it.
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(totalTimeText);
		}
	}	// end setTotalTimeText()

	void setCurrentTimeText(String currentTimeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(currentTimeText);
		}
	}	// end setCurrentTimeText()
	
	private void setAsRingtone(int position, int ringtoneType)
	{
		String externalStorage =
			Environment.getExternalStorageState();
		// Requires mounted external storage; otherwise a toast names the tone type.
		if (Environment.MEDIA_MOUNTED.equals(externalStorage))
		{
			if (playlist != null)
			{
				AudioItem audioItem = null;
				// An out-of-range index yields no item, which shows the error toast.
				if (playlist.isValidIndex(position))
				{
					audioItem = playlist.getItem(position);
				}
				if (audioItem != null)
				{
					// Live streams cannot be set, and a ringtone cannot be set when hasTelephony
					// is false; notification and alarm tones are allowed without telephony.
					if (audioItem.getType().isLiveStream())
					{
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
									getRingtoneTypeLabel(ringtoneType)),
								Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() &&
							(ringtoneType == RingtoneManager.TYPE_RINGTONE))
					{
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}
					else
					{
						// Ask the SetRingtoneService to set the item as the
						// device's ringtone, notification, or alarm tone.
						Intent ringtoneIntent =
							new Intent(this, SetRingtoneService.class);

						// The service gets the item, the playlist folder and the tone type; its
						// result broadcasts reach the ringtone receiver registered in onStart.
						ringtoneIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.AUDIO_ITEM",
								audioItem);
						ringtoneIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						ringtoneIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(ringtoneIntent);
					}
				}
				else
				{
					Toast.makeText(this,
						R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist,
				Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this,
			getString(
				R.string.unable_to_set_no_external_storage,
				getRingtoneTypeLabel(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Gets the user-visible label for a ringtone type.
	 *
	 * @param	ringtoneType		The type ID for a ringtone.
	 *
	 * @return						A string that can be displayed to the user.
	 */
	private String getRingtoneTypeLabel(int ringtoneType) {
		String ringtoneTypeLabel = null;
		// Only the three RingtoneManager types have labels; any other value throws
		// IllegalArgumentException, so callers must pass 1, 2 or 4.
		switch (ringtoneType) {

			case RingtoneManager.TYPE_NOTIFICATION:
			{
				ringtoneTypeLabel = 
					getString(R.string.notification_sound);
			}
			break;

			case RingtoneManager.TYPE_ALARM:
			{
				ringtoneTypeLabel = 
					getString(R.string.alarm_sound);
			}
			break;

			case RingtoneManager.TYPE_RINGTONE:
			{
				ringtoneTypeLabel = 
					getString(R.string.ringtone);
			}
			break;

			default:
			throw new IllegalArgumentException(
					"Invalid type: " + ringtoneType);
		}
		return ringtoneTypeLabel;
	}	// end getRingtoneTypeLabel().

	void updateListAdapter(ListView listView) {

		if (listView != null) {
			// Create a new list adapter for the view.
			if (getListAdapter() == null) {
				// The first call creates the adapter with the current playlist; later calls give
				// the existing adapter the new playlist.
				setListAdapter(new PlaylistAdapter(this, playlist, 
   					R.layout.audio_list_row_audio86878)
				);
			}
			else {
				// Give the existing adapter the current playlist.
				PlaylistAdapter adapter =
						(PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restore the view scroll position.
			SharedPreferences prefs = getPreferences(0);
			if (prefs != null) {
				// Scroll position saved by savePlaylistPosition; both values default to 0, the top
				// of the list.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// A one-shot sync: the condition is true whenever the service reports stopped,
			// whichever playlist it holds, and then track 0 starts; the flag is cleared whether or
			// not playback started.
			if (needsPlaylistSync && playlist != null && audioService != null) {
				boolean isPlayingThisPlaylist =
						playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() ||
						(audioService.isStopped() && !isPlayingThisPlaylist)) {
					playTrack(0);
				}
				needsPlaylistSync = false;
			}
		}
	}	// end updateListAdapter().


	// Saves the list position and the playlist's state.
	private void savePlaylistPosition()
	{
		// Save the position of the list so that we can go back to this place.
		int index = getListView().getFirstVisiblePosition();
		// top is the first visible row's offset from the list's top edge, which is negative when
		// that row is partly scrolled off; for example, index 5 with top -20 is restored by
		// setSelectionFromTop(5, -20) in updateListAdapter.
		View item = getListView().getChildAt(0);
		int top = 0;
		if (item != null)
		{
			top = item.getTop();
		}
		SharedPreferences prefs = getPreferences(0);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				// Save the current list position.
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				
				// Save the player state and the current track.
				if (playlist != null)
				{
					// The playlist's player state and current index are saved alongside, under
					// playerState and currentTrack.
					editor.putString(
							"playerState", playlist.getPlayerState().name());	
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}	// end savePlaylistPosition()
	
	private void showRefreshProgress()
	{
		// Without a menu item the request is only recorded; onCreateOptionsMenu applies it later.
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		}
		else
		{
			refreshProgressPending = true;
		}
	}	// end showRefreshProgress().
	
	final void hideRefreshProgress()
	{
		// Clears the spinner if the item exists, and always drops a deferred request.
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		refreshProgressPending = false;
	}

	final void savePlaylistState() {

		Intent saveIntent = new Intent(
				"com.Garvalix.Maher.Al.Mueaqly.Audio86878.PlaylistManager.action.SAVE", null, 
				this,
				Audio86878_PlaylistManager.class);
		saveIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME",
				"Audio86878_playlist.json");
		// The save intent carries only the file name, so the playlist is passed by making it the
		// manager's current playlist before the service starts.
		Audio86878_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}	// end savePlaylistState().

	
	private String buildTrackLabel(AudioItem item) {
		String listenMessage = "";

		String title = "";
		if (item != null) {
			title = item.getTitle();
			if (title != null &&
					title.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String yearText = item.getYear();
				boolean hasArtist = 
					artist != null && artist.length() > 0;
				boolean hasAlbum = 
					album != null && album.length() > 0;
				boolean hasYearText = 
					yearText != null && yearText.length() > 0;
				// Artist, album and year are appended in that order, comma-separated, inside
				// parentheses, and the URI follows after a space when the item asks for it; for
				// example, title Song with artist A and year 2001 but no album gives Song (A,
				// 2001).
				if (hasArtist || hasAlbum || hasYearText) {
					title += " (";
					if (hasArtist) {
						title += artist;
						if (hasAlbum) {
							title += ", " + album;
						}
						if (hasYearText) {
							title += ", " + yearText;
						}
					}
					else {
						if (hasAlbum) {
							title += album;
							if (hasYearText) {
								title += ", " + yearText;
							}
						}
						else {
							if (hasYearText) {
								title += yearText;
							}
						}
					}
					title += ")";
				}

				// Append the item's URI where the item asks for it.
				if (item.showsUri()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.getUri();
				}
			}
			else {
				// Use the item's URI if the track title is empty.
				title = item.getUri();
				// Without a title the URI stands in, or an empty string if the URI is missing too.
				// Either way the result is wrapped in the listening_to string, and a null item
				// gives that string with an empty title.
				if (title == null ||
						title.length() == 0) {
					title = "";
				}
			}
		}

		listenMessage = getString(R.string.listening_to,
				title);
		return listenMessage;
	}	// end buildTrackLabel()


	/**
	 * Checks whether the device has telephony.
	 *
	 * @return	True if there is no telephony manager or the device has a
	 *			phone type other than PHONE_TYPE_NONE, or False.
	 */
	private boolean hasTelephony()
	{
		final TelephonyManager telephonyManager = 
			(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

		return telephonyManager == null ||
				telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}	// end hasTelephony().


	/**
	 * Asks the playlist manager to load the saved playlist.
	 *
	 * @param	maxCacheAgeMsec		The maximum age of the saved playlist,
	 *								in milliseconds.
	 */
	private void requestPlaylistLoad(long maxCacheAgeMsec) {
		// The file name and maximum age are sent as extras; the outcome comes back to the playlist
		// manager receiver, where PLAYLIST_NOT_LOADED leads to expandPlaylist.
		Intent loadIntent = new Intent(
				"com.Garvalix.Maher.Al.Mueaqly.Audio86878.PlaylistManager.action.LOAD", 
				null, this,
				Audio86878_PlaylistManager.class);

		loadIntent.putExtra(
				"com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME",
				"Audio86878_playlist.json");
		loadIntent.putExtra(
				"com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxCacheAgeMsec);
		startService(loadIntent);
	}	// end requestPlaylistLoad();

}	// end Audio86878 class.
