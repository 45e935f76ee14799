/*
 * Presents a list of audio tracks and drives playback through a bound AudioService, mirroring the
 * service's state into play/pause buttons, a seek bar, a track title and the shuffle and repeat
 * indicators. The playlist is either built directly from resource arrays or, when expandable,
 * loaded, expanded and saved by Audio86875_PlaylistManager. Those results arrive as broadcasts at
 * PlaylistManagerReceiver, which swaps in the new playlist and hands it to the service through
 * applyPlaylist. Player state, position and now-playing text arrive at AudioServiceReceiver, which
 * acts only while the service plays this activity's playlist. onStart binds the service and
 * registers the receivers and onStop releases them, so broadcast-driven UI updates happen only
 * between those calls. Shuffle and repeat modes persist in shared preferences and are reapplied to
 * each new playlist.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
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

public class Audio86875 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * -1 means no theme has been resolved yet; onCreate fills it once from
	 * ActionBarHelper.getThemeId, and it is then passed to the theme and title helpers.
	 */
	int themeStyle = -1;
	/**
	 * onStart overwrites this with PodcastPreferences.getPlayerType, so STREAM holds only until
	 * the first start.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	Playlist playlist;
	String statusText;
	AudioService audioService;
	AudioCacheService cacheService;
    private static boolean enabled = true;
	boolean cacheActive;
	AudioItem trackInfoItem;
	TrackInfoTask loadTask;
	/**
	 * Added to every list or context-menu position before indexing the playlist, so a row position
	 * and its playlist index differ by this amount.
	 */
	private int listOffset;
	PendingTask expandTask;
	/**
	 * When true, the next updateListAdapter may start playback at track 0; it is cleared after
	 * that check and reset to false in onCreate.
	 */
	boolean playlistPending;
	/**
	 * True when the playlist comes through Audio86875_PlaylistManager rather than being built from
	 * resources in onCreate; it gates saving in onStop and reloading in onRestart, and it survives
	 * recreation through the saved bundle.
	 */
	private boolean playlistExpandable;
	/**
	 * Scroll state taken from the saved bundle in onRestoreInstanceState and applied to the list
	 * once in onResume.
	 */
	private Parcelable listState;
	/**
	 * Whether the track info dialog was open; it is saved in the bundle and checked by
	 * onPrepareDialog before dialog 2 is filled.
	 */
	boolean showingTrackInfo;
	/**
	 * Metadata shown in the track info dialog; each value is saved and restored across recreation,
	 * and a null or empty value hides its section of the dialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private AudioServiceReceiver playerReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private PlaylistCacheTask pendingTask;
	/**
	 * Created on first use by showToast and then reused for every later status message.
	 */
	private Toast statusToast = null;
	/**
	 * Together with bindRequested, this decides whether onStart and playTrack still need to bind
	 * and whether onStop must unbind; onStop resets both.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;
	/**
	 * The refresh action item, kept only while needRefreshAction is set; showProgressAction puts a
	 * spinner on it.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Set when a spinner is requested before the menu exists; onCreateOptionsMenu then shows the
	 * spinner, and the flag survives recreation through the saved bundle.
	 */
	private boolean progressShowing;
	/**
	 * Whether the options menu keeps the refresh item; it is set for expandable playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * Each of these flags gates both adding the matching context menu entry and acting on it when
	 * it is selected.
	 */
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share action entirely.
	 */
	private boolean shareEnabled = true;
	/**
	 * Views below are looked up lazily and cached; playTrack and onStop null some of them so that
	 * the next use looks them up again.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView trackTitleView;
	private ImageView albumArtView;
	SeekBar seekBar;
	private TextView totalTimeView;
	TextView currentTimeView;
	boolean loadingTrack = false;
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Builds the share text for one item by wrapping a label in the listening_to string. With a
     * title, the label is the title followed by whichever of artist, album and year are present,
     * in parentheses: title "Song", artist "A", no album and year "2001" give "Song (A, 2001)".
     * The URI is appended when showsUri is true. Without a title, the label is the URI alone. With
     * neither, or with a null item, the label is empty.
     */
    private String describeItem(AudioItem item) {
    	String title = "";
    	if (item != null) {
    		title = item.getTitle();
    		if (title == null || title.length() == 0) {
    			title = item.getUri();
    			if (title == null || title.length() == 0) {
    				title = "";
    			}
    			else {
    				title = item.getUri();
    			}
    		}
    		else {
    			String artist = item.getArtist();
    			String alb = item.getAlbum();
    			String yr = item.getYear();
    			boolean haveArtist = artist != null && artist.length() > 0;
    			boolean haveAlbum = alb != null && alb.length() > 0;
    			boolean haveYear = yr != null && yr.length() > 0;

    			if (haveArtist || haveAlbum || haveYear) {
    				title += " (";
    				if (haveArtist) {
    					title += artist;
    					if (haveAlbum) {
    						title += ", " + alb;
    					}
    					if (haveYear) {
    						title += ", " + yr;
    					}
    				}
    				else if (haveAlbum) {
    					title += alb;
    					if (haveYear) {
    						title += ", " + yr;
    					}
    				}
    				else if (haveYear) {
    					title += yr;
    				}
    				title += ")";
    			}
    			if (item.showsUri()) {
    				if (title.length() > 0) {
    					title += " ";
    				}
    				title += item.getUri();
    			}
    		}
    	}
    	
    	return getString(R.string.listening_to, title);
    }
    
    /**
     * Used by onPrepareDialog to post track info fallbacks, so they run after dialog preparation
     * has returned.
     */
    private final Handler handler = new Handler();
	/**
	 * Display rotation read at the end of onCreate; it stays -1 if the display is unavailable.
	 */
	private int rotation = -1;
	
	/**
	 * Validates each condition before handing the work to SetRingtoneService: external storage
	 * must be mounted, the index must hold an item, live streams are refused and a ringtone needs
	 * phone service. ringtoneType must be one of the three RingtoneManager types, because the
	 * error paths call getRingtoneTypeLabel, which throws for any other value.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		String exs = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(exs)) {
			String label = getRingtoneTypeLabel(ringtoneType);
				
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, label), Toast.LENGTH_LONG).show();
			return;
		}
		if (playlist != null) {
			AudioItem selectedItem = null;
			if (playlist.isValidIndex(position))
				selectedItem = playlist.getItem(position);
			if (selectedItem != null) {
				if (selectedItem.getType().isLiveStream()) {
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
					return;
				}
				// ringtones can't be set on devices without phone service
				if (!hasPhoneService() && ringtoneType == 1) {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					return;
				}
				
				// The item, its playlist folder and the type travel as extras, so the service gets
				// everything it needs from the intent.
				Intent intent = new Intent(this, SetRingtoneService.class);
				intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.AUDIO_ITEM", selectedItem);
				intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
				intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
				startService(intent);
			}
			else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();				
			}
		}
		else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}
		
	/**
	 * Asks the playlist manager to read the saved JSON playlist, passing maxAge through in
	 * milliseconds. The outcome arrives at PlaylistManagerReceiver as PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED, and PLAYLIST_NOT_LOADED triggers an expansion.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.Garvalix.Maher.Al.Mueaqly.Audio86875.PlaylistManager.action.LOAD", null, this, Audio86875_PlaylistManager.class);
		intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", "Audio86875_playlist.json");
		intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Creates the adapter on first use and otherwise swaps in the current playlist, then scrolls
	 * to the row and pixel offset stored by savePlaybackPosition. A null listView skips
	 * everything, including the pending-playback check.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio86875);
				setListAdapter(adapter);
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			// getPreferences is private to this activity class and separate from the shared
			// AudioActivity preferences that hold the shuffle and repeat modes.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			// Starts track 0 when the service is stopped, or when it is active on another
			// playlist; if it is already busy with this playlist, playback is left alone.
			if (playlistPending && playlist != null && audioService != null) {
				boolean serviceHasItem = playlist.isSamePlaylist(audioService.getPlaylist());
				boolean startPlayback = audioService.isStopped();
				if (!startPlayback) {
					startPlayback = audioService.isActive() && !serviceHasItem;
				}
				if (startPlayback) {
					int startPos = 0;
					playTrack(startPos);
				}
				playlistPending = false;
			}
		}
	}

	/**
	 * Any order other than SHUFFLE shows the off icon; a missing indicator view, for example when
	 * the controls stub did not inflate, is skipped.
	 */
	private void updateShuffleIndicator(PlayOrder order) {
		Resources res = getResources();
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (order) {
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(res.getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleIndicator.setImageDrawable(res.getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleIndicator.setImageDrawable(res.getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Applies the order to both the activity's playlist and the service's playlist. The service
	 * copy is reshuffled only when hasSameOrder reports that it differs from the freshly shuffled
	 * local playlist; without a local playlist it is always reshuffled. The mode is persisted
	 * under PLAYLIST_MODE, which getShuffleMode reads back, and any non-empty toast text is shown.
	 */
	private void setShuffleMode(PlayOrder order, String toast) {
	   	if (playlist != null) {
    		playlist.setPlayOrder(order);
    		if (order == PlayOrder.SHUFFLE) {
    			playlist.shuffle();
    		}
    	}
    	Playlist audioPlaylist = null;
    	if (audioService != null) {
    		audioPlaylist = audioService.getPlaylist();
    	}
    	if (audioPlaylist != null) {
    		audioPlaylist.setPlayOrder(order);
    		if (order == PlayOrder.SHUFFLE) {
    			boolean needReshuffle = true;
    			if (playlist != null) {
    				needReshuffle = !audioPlaylist.hasSameOrder(playlist);
    			}
    			if (needReshuffle) {
    				audioPlaylist.shuffle();
    			}
    		}
    	}
    	
    	updateShuffleIndicator(order);
    	
    	SharedPreferences prefs = getSharedPreferences("com.Garvalix.Maher.Al.Mueaqly.AudioActivity", MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
    			editor.putString("PLAYLIST_MODE", order.name());
    			// commit writes synchronously, so a getShuffleMode call right afterwards already
    			// sees the new value.
    			editor.commit();
    		}
    	}
    	
    	if (toast != null && toast.length() > 0) {
    		showToast(toast);
    	}
	}
	
	private void updateRepeatIndicator(RepeatMode mode) {
		Resources res = getResources();
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (mode) {
				case OFF:
					repeatIndicator.setImageDrawable(res.getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(res.getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(res.getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatIndicator.setImageDrawable(res.getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}		
	}

	/**
	 * Follows the same pattern as setShuffleMode but without reshuffling: the service and playlist
	 * receive the mode, the indicator updates, and REPEAT_MODE is persisted for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode mode, String toast) {
	   	if (audioService != null)
    		audioService.setRepeatMode(mode);
    	if (playlist != null) {
    		playlist.setRepeatMode(mode);
    	}
    	
    	updateRepeatIndicator(mode);
    	
    	SharedPreferences prefs = getSharedPreferences("com.Garvalix.Maher.Al.Mueaqly.AudioActivity", MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
    			editor.putString("REPEAT_MODE", mode.name());
    			editor.commit();
    		}
    	}
    	
    	if (toast != null && toast.length() > 0) {
    		showToast(toast);
    	}
	}
	
	/**
	 * Reuses a single Toast, so repeated taps replace the message instead of queueing several
	 * toasts.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
	    	if (statusToast == null) {
	    		statusToast = Toast.makeText(Audio86875.this, "", Toast.LENGTH_SHORT);
	    	}
	    	if (statusToast != null) {
	        	statusToast.setText(text);
	        	statusToast.show();
	    	}
		}
	}
	
	/**
	 * Exactly one of play and pause ends up visible. isPlaying is ANDed with isPlayingPlaylist, so
	 * this screen shows play while the service plays some other playlist.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		isPlaying = isPlaying && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}		
	}

	/*
	 * Tells whether a cached copy of the given audio exists.
	 */
	boolean isAudioCached(String uri) {
		// Resolves the cache path through the cache service and checks for the file on disk; the
		// answer is false without a bound cache service or with a null or empty URI.
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Marks the position as current, gives the service this playlist and sends the play action
	 * with TRACK_INDEX. trackTitleView is nulled so that the next refreshSeekBar rereads the
	 * now-playing text. If the service is not connected yet, the same intent is used to bind;
	 * otherwise the seek bar refreshes at once.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		if ((AudioItem) getListAdapter().getItem(position) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.TRACK_INDEX", position);
			startService(intent);
			trackTitleView = null;
			if (!serviceConnected) {
				bindRequested = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				refreshSeekBar();
			}
		}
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

	private void setTotalTime(String timeStr) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(timeStr);
		}
	}
	
	/**
	 * Routes clicks on the player controls. Play always sends the current index, or 0 without a
	 * playlist, with PLAYER_TYPE 0. Prev and next go to the service only while it plays this
	 * playlist; otherwise they move only this playlist's cursor and redraw the list.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int viewId = v.getId();
			
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
		    		Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		    		intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
		    		intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.PLAYER_TYPE", 0);
		    		startService(intent);
				}
			}
			else if (viewId == R.id.pause) {
				if (audioService != null)
		    		startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
			else if (viewId == R.id.stop) {
				if (audioService != null)
		    		startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			else if (viewId == R.id.prev) {
				if (isPlayingPlaylist()) {
		    		startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
		    		startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);					
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.indicator_shuffle_box) {
				// Toggles the mode: SEQUENTIAL becomes SHUFFLE, and any other order becomes
				// SEQUENTIAL.
				PlayOrder order = getShuffleMode();
				if (order == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
		    	}
		    	else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
		    	}
			}
			else if (viewId == R.id.indicator_repeat_box) {
		    	// Cycles OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, and ALL_TRACKS back to OFF.
		    	RepeatMode mode = getRepeatMode();
		    	switch (mode) {
			    	case ALL_TRACKS:
			    		setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
			    		break;
			    	case OFF:
			    		setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
			    		break;
			    	case ONE_TRACK:
			    		setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
			    		break;
		    	}
			}
		}
	}

	/**
	 * Item ids hold adapter positions set in onCreateContextMenu, and group ids select the action;
	 * listOffset turns the id back into a playlist index. Every known group reports handled even
	 * when its action is disabled or finds no item, so only unknown groups or an id of -1 reach
	 * super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int idx = item.getItemId();
		// -1 means the item carries no list position
		if (idx != -1) {
			idx = listOffset + idx;
			switch (item.getGroupId()) {
				// Groups 1 to 3 map to the RingtoneManager ringtone, notification and alarm types.
				case 1:
					if (ringtoneMenuEnabled) {
						setAsRingtone(idx, RingtoneManager.TYPE_RINGTONE);
					}
					handled = true;
					break;
				case 2:
					if (notificationMenuEnabled) {
						setAsRingtone(idx, RingtoneManager.TYPE_NOTIFICATION);
					}
					handled = true;
					break;
				case 3:
					if (alarmMenuEnabled) {
						setAsRingtone(idx, RingtoneManager.TYPE_ALARM);
					}
					handled = true;
					break;
				// Shares the describeItem text as plain text, falling back to the action bar title
				// when that text is empty.
				case 4:
					if (shareMenuEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem selectedItem = playlist.getItem(idx);
							if (selectedItem != null) {
								String itemPosn = describeItem(selectedItem);
								if (itemPosn.length() == 0) {
									itemPosn = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
								}

								shareIntent = new Intent(android.content.Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, itemPosn);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();				
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
				            startActivity(shareIntent);
						}						
					}
					handled = true;
					break;
				// Groups 11 and 12 download a downloadable, non-live item and differ only in the
				// autoplay value (true for 11). With a bound cache service the call is direct;
				// otherwise an intent starts AudioCacheService with the same URI and AUTOPLAY
				// flag.
				case 11:
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(idx);
						if (selectedItem != null && selectedItem.isDownloadable()) {
							if (!selectedItem.getType().isLiveStream()) {
			    				if (cacheService != null) {
			    					cacheService.download(selectedItem.getUri(), false, true);
			    				}
			    				else {
			    					Intent intent = new Intent("com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			    					intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI", selectedItem.getUri());
			    					intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.AUTOPLAY", true);
			    					startService(intent);
			    				}
							}
						}
					}
					handled = true;
					break;
				case 12:
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(idx);
						if (selectedItem != null && selectedItem.isDownloadable()) {
							if (!selectedItem.getType().isLiveStream()) {
			    				if (cacheService != null) {
			    					cacheService.download(selectedItem.getUri(), false, false);
			    				}
			    				else {
			    					Intent intent = new Intent("com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			    					intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI", selectedItem.getUri());
			    					intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.AUTOPLAY", false);
			    					startService(intent);
			    				}
							}
						}
					}
					handled = true;
					break;
				// Cancelling works only through a bound cache service; without one nothing
				// happens.
				case 13:
					if (playlist != null && cacheService != null) {
						AudioItem selectedItem = playlist.getItem(idx);
						if (selectedItem != null)
							cacheService.cancelDownload(selectedItem.getUri());
					}
					handled = true;
					break;
				// Stores the item and opens progress dialog 3; onPrepareDialog then starts the
				// metadata load for trackInfoItem.
				case 6:
					handled = true;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(idx);
						if (selectedItem != null) {
							selectedItem.getType().isLiveStream();
							trackInfoItem = null;
							if (selectedItem != null) {
								trackInfoItem = selectedItem;
								showDialog(3);
							}
						}
					}
					break;
				// Deletes the cached copy, either directly or through a DELETE intent when the
				// cache service is not bound.
				case 19:
					handled = true;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(idx);
						if (selectedItem != null) {
			    			if (cacheService != null) {
			        			cacheService.deleteAudio(selectedItem.getUri());
			    			}
			    			else {
			    				Intent intent = new Intent("com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
			    				intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI", selectedItem.getUri());
			    				startService(intent);
			    			}
						}
					}
					break;
				// Groups 14 and 15 both just play the selected item.
				case 14:
					playTrack(idx);
					handled = true;
					break;
				case 15:
					playTrack(idx);
					handled = true;
					break;
				// Pause (16) and stop (17) act only when the item is the current track of the
				// playlist the service is playing; any other item is ignored.
				case 16:
					handled = true;
					if (audioService != null && playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist())) {
							if (playlist.isCurrentIndex(idx)) {
								audioService.refresh();
								audioService.setAutoPlay(false);
					    		startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
							}
						}
					}
					break;
				case 17:
					handled = true;
					if (audioService != null && playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist())) {
							if (playlist.isCurrentIndex(idx)) {
								audioService.refresh();
								audioService.setAutoPlay(false);
					    		startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
							}
						}
					}
					break;
				// Resets saved progress to 0. For the current track of the service's playlist it
				// also seeks the player to 0; for any other item it needs the cache service. The
				// list is redrawn only when something changed.
				case 18:
					handled = true;
					boolean dataChanged = false;
					if (audioService != null && playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(idx)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							dataChanged = true;
							if (cacheService != null)
								cacheService.setProgress(playlist.getItemUri(idx), 0);
						}
						else if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(idx), 0);
							dataChanged = true;
						}
						if (dataChanged) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
			}
		}
		return handled || super.onContextItemSelected(item);
	}
	
	/**
	 * Builds the UI, restores saved state and then obtains the playlist. If the manager is idle,
	 * an expandable playlist is requested asynchronously, while a plain one is built from the
	 * resource arrays at once. If the manager is busy, its broadcast will deliver the playlist, so
	 * only the refresh state and spinner are set up here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		ViewStub playerStub = (ViewStub) findViewById(R.id.music_controls);
		if (playerStub != null) {
			playerStub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated layout's own root id instead of replacing it with the
			// stub's id.
			playerStub.setInflatedId(View.NO_ID);
			View playerView = playerStub.inflate();
			if (playerView == null) {
				playerStub.setVisibility(View.GONE);
			}
			else {
				TextView trackTitle = (TextView) playerView.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// A color that fails to parse leaves the default text color in place.
					try {
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (java.lang.IllegalArgumentException illEx) {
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
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null)
			prevButton.setOnClickListener(this);
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null)
			nextButton.setOnClickListener(this);
		View shuffleButton = (View) findViewById(R.id.indicator_shuffle_box);
		if (shuffleButton != null)
			shuffleButton.setOnClickListener(this);
		View repeatButton = (View) findViewById(R.id.indicator_repeat_box);
		if (repeatButton != null)
			repeatButton.setOnClickListener(this);

		// The theme is resolved only once per instance.
		if (themeStyle == -1) {
			themeStyle = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
	        boolean darkMode = themeHelper.shouldUseHomeAsUp(this, "classic");
	        ActionBarHelper.setup(actionBar, false, darkMode);
	        ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}

		ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		
		View frosting = (View) findViewById(R.id.background_frosting);
		// The color is ARGB: alpha 0x7F, about half opaque, over dark gray 0x333333.
		if (frosting != null)
			frosting.setBackgroundColor(0x7F333333);

		/*
		 * Restore the state saved before the activity was recreated.
		 */
		boolean retrievingTrackInfo = false;
		// The keys match those written by onSaveInstanceState; a non-null GettingTrackInfo item
		// means a metadata load was in progress.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null)
				retrievingTrackInfo = true;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
			progressShowing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		playlistPending = false;

		if (!Audio86875_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio86875_track_types, R.array.Audio86875_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// maxAge is 0 when the track info dialog was open or loading, and otherwise
				// 1000*60*60*24 = 86,400,000 ms, one day.
				long maxAge = (showingTrackInfo || retrievingTrackInfo) ? 0 : 1000*60*60*24;
				loadPlaylist(maxAge);
			}
			else {			
				// Built synchronously from the four resource arrays with the stored shuffle and
				// repeat modes, so the adapter can be set immediately.
				playlist = new PlaylistExpander(this)
					.setUri("Audio86875/" + "playlist_515306_530702_86875")
					.setResources(this, R.array.Audio86875_track_files, R.array.Audio86875_track_titles, R.array.Audio86875_track_descriptions, R.array.Audio86875_track_types)
			    	.setBuildMode(PlaylistBuildMode.AUTOMATIC)
			    	.setPlayOrder(getShuffleMode())
			    	.setRepeatMode(getRepeatMode())
			        .setOwner(getClass().getName())
			        .build();
				updateListAdapter(listView);
			}
		}
		else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio86875_track_types, R.array.Audio86875_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio86875_PlaylistManager.isExpanding(this)) {
				showProgressAction();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		ScreenHelper.init(this);
	    // Rotation is recorded only when the window manager returns a display.
	    Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
	    if (display != null) {
	    	rotation = display.getRotation();
	    }
	}

	/**
	 * Entries are added only for a valid playlist index, and each stores the adapter position as
	 * its item id, which onContextItemSelected offsets again. The ringtone entry also needs phone
	 * service. A null item at a valid index still gets the other entries, under a generic header.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem selectedItem = playlist.getItem(position);
			if (selectedItem != null) {
				menu.setHeaderTitle(selectedItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneMenuEnabled && hasPhoneService()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationMenuEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareMenuEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}					
		}
	}

	/**
	 * Dialog ids: 3 is the cancelable getting-track-info spinner, 0 the about dialog, and 2 the
	 * track info dialog, whose inflated view is kept in trackInfoView so onPrepareDialog can fill
	 * it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = (Dialog) progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DialogCancelTaskListenerV2(this));
			break;
		case 0:
			dialog = AboutDialogFactory.create(this);
			break;
		case 2:
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);

			AlertDialog.Builder builder = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new DialogClickFlagListenerV2(this))
			.setOnCancelListener(new DialogCancelFlagListenerV2(this));
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}


	/**
	 * The share provider gets an intent built when the menu is created, with its history kept in
	 * share_history.xml.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
			    ShareActionProvider sap = (ShareActionProvider) shareItem.getActionProvider();
			    if (sap != null) {
			    	sap.setShareHistoryFileName("share_history.xml");
			    	sap.setShareIntent(buildShareIntent());
			    }
			} 
		}
		else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// If a spinner was requested before the menu existed, progressShowing carries that request
		// here.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressShowing) {
				showProgressAction();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return (super.onCreateOptionsMenu(menu));
	}
	
	/**
	 * Prefers the service's now-playing text while it is prepared, skipping the no_track
	 * placeholder, and appends the current item's URI when showsUri is true. Otherwise it
	 * describes the playlist's current item. When the service is prepared the playlist is not
	 * consulted even if the text comes out empty, and any empty result falls back to the action
	 * bar title.
	 */
	private Intent buildShareIntent() {
		String activeItem = "";
		if (audioService != null && audioService.isPrepared()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				activeItem = getString(R.string.listening_to, title);
			}
			
			AudioItem curItem = audioService.getCurrentItem();
			if (curItem != null && curItem.showsUri()) {
				if (activeItem.length() > 0) {
					activeItem += " ";
				}
				activeItem += curItem.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem selectedItem = playlist.getCurrentItem();
			activeItem = describeItem(selectedItem);
		}
		if (activeItem.length() == 0) {
			activeItem = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
		}

		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, activeItem);
		return shareIntent;
	}

	/**
	 * Cancels any running metadata task and drops this instance's references to the service, the
	 * track info item and the album art drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);

		super.onDestroy();
		
		AudioService svc = audioService;
		if (loadTask != null) {
	        loadTask.cancel(true);
	        loadTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int idx = listOffset + position;
		// A negative index is skipped, so a click on such a row plays nothing.
		if (idx >= 0) {
			playTrack(idx);
		}
		
        super.onListItemClick(listView, view, position, id);
	}

	/**
	 * The shuffle items leave handled false, so after the mode is applied the item still goes to
	 * ActionBarHelper and super. The repeat items count as handled only when a playlist exists.
	 * Refresh saves the scroll position first so the new adapter can return to it.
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
		    	savePlaybackPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
	            startActivity(buildShareIntent());
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(PlayOrder.SHUFFLE, null);
				handled = false;
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
				handled = false;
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
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}
		
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * The scroll position and player state are saved every time the activity leaves the
	 * foreground.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		
		super.onPause();
		
		savePlaybackPosition();
		retainingConfig = false;
	}

    /**
     * Scroll offset of the track info dialog, saved in onSaveInstanceState and read back in
     * onCreate.
     */
    int trackInfoScrollY;
    /**
     * The view of dialog 2, inflated in onCreateDialog.
     */
    private View trackInfoView;

	/**
	 * For dialog 3, picks a background task by item type and keeps it in loadTask so onDestroy can
	 * cancel it: live streams load from the URI, assets from a descriptor opened under the
	 * playlist folder, and other items from the URI. For dialog 2, copies the saved metadata
	 * fields into the view.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 3: {
			AudioItem selectedItem = trackInfoItem;
			if (selectedItem != null) {
				if (selectedItem.getType().isLiveStream()) {
					trackInfoItem = selectedItem;
					MetadataInfoCallback streamListener = new MetadataInfoCallback(this, selectedItem);
					LiveStreamTask streamTask = new LiveStreamTask(streamListener);
					loadTask = streamTask;
					streamTask.execute(new String[] { selectedItem.getUri() });
				}
				else {
					trackInfoItem = selectedItem;
					ItemInfoCallbackV2 infoListener = new ItemInfoCallbackV2(this, selectedItem);
					if (selectedItem.isAsset()) {
						MetadataLoaderTask assetTask = new MetadataLoaderTask(infoListener);
						loadTask = assetTask;
						try {
							String fileName = selectedItem.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// A folder "music" with file "a.mp3" gives "music/a.mp3"; a null or
							// empty folder leaves the file name alone.
							String assetPath = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
							assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
						}
						catch (IOException e) {
							// When the asset cannot be opened, the task and item are dropped and
							// ItemInfoRunnableV2 is posted for the item instead.
							e.printStackTrace();
							loadTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new ItemInfoRunnableV2(this, selectedItem));
							}
						}
					}
					else {
						FileTrackInfoTask uriTask = new FileTrackInfoTask(infoListener);
						loadTask = uriTask;
						uriTask.execute(new String[] { selectedItem.getUri() });
					}
				}
			}
			else if (handler != null) {
				// Without an item, the error runnable is posted instead of starting a load.
				handler.post(new TrackInfoErrorRunnableV2(this));
			}
			break;
		}
		case 2:
			// The dialog is filled only while showingTrackInfo is set. Each of artist, album,
			// year, shoutcast and description has a heading, a line and a text view, and all three
			// are shown or hidden together.
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (textView != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							textView.setText(trackInfoTitle);
						}
						else {
							// An empty title still shows the track_has_no_title text rather than
							// hiding the row.
							textView.setText(getString(R.string.track_has_no_title));
						}
					}
					View heading = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (textView != null) {
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (textView != null)
							textView.setVisibility(View.GONE);
					}
					
					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					textView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (textView != null) {
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (textView != null)
							textView.setVisibility(View.GONE);
					}

					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					textView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (textView != null) {
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (textView != null)
							textView.setVisibility(View.GONE);
					}
					
					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (textView != null) {
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (textView != null)
							textView.setVisibility(View.GONE);
					}

					heading = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					textView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (textView != null) {
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);
							final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posted to the scroll view's queue, so AudioScrollRunnable runs
								// later on the UI thread, after the new text is set.
								scrollView.post(new AudioScrollRunnable(this, scrollView));
							}
						}
					}
					else {
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (textView != null)
							textView.setVisibility(View.GONE);
					}
				}
			}
			break;
		}
	}
	
	/**
	 * Checks the submenu entries that match the stored modes each time the menu opens, so the
	 * checks also follow changes made with the indicator buttons.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu subMenu = shuffleItem.getSubMenu();
			if (subMenu != null) {
				PlayOrder order = getShuffleMode();
				int itemId = order == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem itemToCheck = subMenu.findItem(itemId);
				if (itemToCheck != null) {
					itemToCheck.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu subMenu = repeatItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode mode = getRepeatMode();
				int itemId;
				switch (mode) {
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
				MenuItem itemToCheck = subMenu.findItem(itemId);
				if (itemToCheck != null) {
					itemToCheck.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, resumes from the manager's stored status: EXPANDED starts a new
	 * expansion, SAVED reloads the saved file with a one-day maximum age, and any other status
	 * does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Audio86875_PlaylistManager.loadStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(1000*60*60*24);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and then cleared, so later resumes do not scroll back to a stale position.
		if (listState != null) {
	    	getListView().onRestoreInstanceState(listState);
	    	listState = null;			
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return (super.onRetainNonConfigurationInstance());
	}

	/**
	 * The keys mirror those read in onCreate and onRestoreInstanceState; the dialog scroll offset
	 * is saved only while the track info dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		// save the ListView state (scroll position)
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressShowing);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	/**
	 * Binds to AudioService unless it is already connected or a bind is pending, and registers
	 * each of the three receivers once; onStop reverses all of this. refreshSeekBar runs last so
	 * the controls reflect a service that is already connected.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityTracker.onStart(this);
		
		ActionBarHelper.updateTheme(getSupportActionBar(), themeStyle);
		playerType = PodcastPreferences.getPlayerType(this);
		
		if (!serviceConnected && !bindRequested) {
			bindRequested = true;
			// Uses the START action with PLAYER_TYPE 0; BIND_AUTO_CREATE creates the service if it
			// is not running.
			Intent intent = new Intent("com.Garvalix.Maher.Al.Mueaqly.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (playerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.Garvalix.Maher.Al.Mueaqly.broadcast.STATE_CHANGED");
			filter.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.POSITION_CHANGED");
			filter.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.TRACK_CHANGED");
			filter.addAction("com.Garvalix.Maher.Al.Mueaqly.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playerReceiver = new AudioServiceReceiver(this);
			if (playerReceiver != null) {
				registerReceiver(playerReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.Garvalix.Maher.Al.Mueaqly.Audio86875.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86875.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86875.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86875.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.Garvalix.Maher.Al.Mueaqly.Audio86875.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		refreshSeekBar();
	}
	 
	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * pending task, unbinds, and unregisters the receivers. It also drops the cached title and
	 * seek bar views so the next start looks them up again, and removes the spinner.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Audio86875_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();

		if (pendingTask != null) {
    		pendingTask.cancel(true);
    		pendingTask = null;
    	}
		if (serviceConnected || bindRequested) {
			unbindService(serviceConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		
		if (playerReceiver != null) {
			unregisterReceiver(playerReceiver);
			playerReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		trackTitleView = null;
		seekBar = null;

		hideProgressAction();

		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService svc = audioService;
	}
	 
	/**
	 * The connection used to bind in onStart and playTrack and released in onStop.
	 */
	private ServiceConnection serviceConnection = new PlayerServiceConnection3(this);

	private ServiceConnection playerConnection = new CacheServiceConnection5(this);

	/**
	 * A missing TelephonyManager counts as having phone service; only a device reporting
	 * PHONE_TYPE_NONE counts as lacking it.
	 */
	private boolean hasPhoneService() {
		TelephonyManager systemService = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return systemService == null || systemService.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * True only when the service's playlist is the same playlist as this activity's; the seek bar,
	 * buttons and receivers all depend on it.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Clearing progressShowing stops onCreateOptionsMenu from restoring the spinner later.
	 */
	final void hideProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressShowing = false;
	}

	/**
	 * Posted on the seek bar one second after a refresh while a track is playing.
	 */
	Runnable seekUpdater = new SeekProgressRunnableV2(this);

	/**
	 * Always looks up the seek bar again. While the service plays this playlist and is prepared,
	 * the maximum is the duration and the progress is the position, with -1 shown as 0:00.
	 * Unprepared, the progress is reset; when the service plays another playlist or none, the bar
	 * is disabled.
	 */
	final void refreshSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());
					int currentPosition = audioService.getPosition();
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setCurrentTime(TimeFormatter.format((int) currentPosition));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int total = audioService.getDuration();
					if (total != -1) {
						setTotalTime(TimeFormatter.format((int) total));
					}
					else {
						setTotalTime("0:00");
					}
					// seekUpdater is scheduled only while playing, so a paused track leaves the
					// bar static.
					if (audioService.isPlaying())
						seekBar.postDelayed(seekUpdater, 1000);
				}
				else
					seekBar.setProgress(0);
		    	seekBar.setOnSeekBarChangeListener(new ActivitySeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	final void refreshIndicators() {
		PlayOrder order = getShuffleMode();
		updateShuffleIndicator(order);

		RepeatMode mode = getRepeatMode();
		updateRepeatIndicator(mode);
	}
	 
	/**
	 * Shared preferences are the source of truth, and PlayOrder.valueOf throws for an unknown
	 * stored name. The playlist, service and SEQUENTIAL fallbacks apply only when the preferences
	 * object is null.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder order = null;
    	SharedPreferences prefs = getSharedPreferences("com.Garvalix.Maher.Al.Mueaqly.AudioActivity", MODE_PRIVATE);
    	if (prefs != null) {
    		String s = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
    		order = PlayOrder.valueOf(s);
    	}
    	if (order == null) {
    		if (playlist != null) {
        		order = playlist.getPlayOrder();
    		}
    		else if (audioService != null) {
    			order = audioService.getPlayOrder();
    		}
    		else {
    			order = PlayOrder.SEQUENTIAL;
    		}
    	}
    	
    	return order;
	}

	/**
	 * Works like getShuffleMode: the stored REPEAT_MODE wins, defaulting to OFF, and
	 * RepeatMode.valueOf throws for an unknown name.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
    	SharedPreferences prefs = getSharedPreferences("com.Garvalix.Maher.Al.Mueaqly.AudioActivity", MODE_PRIVATE);
    	if (prefs != null) {
    		String s = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
    		mode = RepeatMode.valueOf(s);
    	}
    	if (mode == null) {
    		if (playlist != null) {
    			mode = playlist.getRepeatMode();
    		}
    		else if (audioService != null) {
    			mode = audioService.getRepeatMode();
    		}
    		else {
    			mode = RepeatMode.OFF;
    		}    		
    	}
    	
    	return mode;
	}

	/*
	 * Saves the list scroll position and the playlist state.
	 */
	private void savePlaybackPosition() {
		// Stores the first visible row and its top pixel offset: row 5 scrolled 12 px above the
		// top gives index 5 and top -12, which updateListAdapter passes to setSelectionFromTop(5,
		// -12).
		int index = getListView().getFirstVisiblePosition();

		int top = 0;
		View v = getListView().getChildAt(0);
		if (v != null) {
			top = v.getTop();
		}
		
    	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor prefsEditor = prefs.edit();
    		if (prefsEditor != null) {
    			prefsEditor.putInt("listIndex", index);
    			prefsEditor.putInt("listTop", top);
    			if (playlist != null) {
    				prefsEditor.putString("playerState", playlist.getPlayerState().name());
    				prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
    			}
    			
    			prefsEditor.commit();
    		}
    	}
	}
	
	/**
	 * Builds a playlist with the same URI and modes but without resource arrays, publishes it
	 * through the manager's static setCurrentPlaylist, then sends EXPAND with the resource array
	 * ids and SAVE_AFTER_EXPANDING set. The result arrives as PLAYLIST_EXPANDED. If build returns
	 * null, the existing playlist is shown again.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.Garvalix.Maher.Al.Mueaqly.Audio86875.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio86875_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistExpander(this)
			.setUri("Audio86875/" + "playlist_515306_530702_86875")
	    	.setBuildMode(PlaylistBuildMode.AUTOMATIC)
	    	.setPlayOrder(getShuffleMode())
	    	.setRepeatMode(getRepeatMode())
	        .setOwner(getClass().getName())
	        .build();
		if (newPlaylist != null) {
			Audio86875_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILES_RES_ID", R.array.Audio86875_track_files);
			intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio86875_track_titles);
			intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio86875_track_descriptions);
			intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio86875_track_types);
			intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", "Audio86875_playlist.json");
			intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			showProgressAction();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView listView = getListView();
			updateListAdapter(listView);
		}
	}
	 
	/**
	 * Only the file name travels in the intent; the playlist itself is handed over through the
	 * manager's static setCurrentPlaylist before the service starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.Garvalix.Maher.Al.Mueaqly.Audio86875.PlaylistManager.action.SAVE", null, this, Audio86875_PlaylistManager.class);
		intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", "Audio86875_playlist.json");
		Audio86875_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Only the three RingtoneManager types have labels; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeLabel(int ringtoneType) {
		String label;
		switch (ringtoneType) {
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
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return label;
	}

	/**
	 * Started and stopped through startTimeBlink and stopTimeBlink by the receivers' state
	 * changes.
	 */
	private ProgressUpdater5 timeBlinker = new ProgressUpdater5(new BlinkRunnable3(this));
	 
	void setCurrentTime(String timeStr) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeStr);
		}
	}

	/**
	 * Records the text in statusText so that onSaveInstanceState can carry the title across
	 * recreation.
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
	 * Starts only when currentTimeView has already been looked up, for example by setCurrentTime,
	 * and makes the time visible.
	 */
	void startTimeBlink() {
		if (timeBlinker != null && currentTimeView != null) {
			timeBlinker.start();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	 
	void stopTimeBlink() {
		if (timeBlinker != null) {
			timeBlinker.stop();
		}
	}
	 
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
    		seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	 
	/**
	 * With the menu item present, the spinner goes on at once and the flag is cleared; before the
	 * menu exists, the flag defers the request to onCreateOptionsMenu.
	 */
	private void showProgressAction() {
		if (refreshMenuItem != null) {
			// progress spinner is on Actionbar
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressShowing = false;
		}
		else {
			progressShowing = true;
		}
	}

	/**
	 * Hands srcPlaylist to the service while keeping the service's current track. If the service
	 * plays a playlist that neither matches this activity's nor is the same as src, the method
	 * returns without change. When src is the service's playlist, the current index is carried
	 * over, or looked up in src by item and then by URI when the index is -1 or no longer points
	 * at the service's item. The player state is copied into src before the service receives it
	 * and refreshes.
	 */
	void applyPlaylist(Playlist srcPlaylist) {
		if (audioService != null && srcPlaylist != null) {
			Playlist currentAudioPlaylist = audioService.getPlaylist();
			if (currentAudioPlaylist != null) {
				Playlist.checkState();
				boolean usingCurrent = currentAudioPlaylist.matches(playlist);
				// When the service already uses this activity's playlist and src differs, the
				// index sync is skipped and src simply replaces it.
				if (!usingCurrent || currentAudioPlaylist.isSamePlaylist(srcPlaylist)) {
        			if (!currentAudioPlaylist.isSamePlaylist(srcPlaylist)) {
        				return;
        			}
        			int trackIndex = currentAudioPlaylist.getCurrentIndex();
					if (trackIndex == -1 || !AudioItem.isSame(currentAudioPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							trackIndex = srcPlaylist.indexOf(currentItem);
							if (trackIndex == -1) {
								trackIndex = srcPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else {
							trackIndex = -1;
						}
					}
					if (srcPlaylist.isValidIndex(trackIndex)) {
						srcPlaylist.setCurrentIndex(trackIndex);
					}
				}
				
				srcPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(srcPlaylist);
			audioService.refresh();
		}
	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio86875 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			Audio86875 activity = this.activity;
		}
	}

	/**
	 * Ignores every broadcast unless the service is playing this activity's playlist.
	 * STATE_CHANGED drives the buttons, the seek bar and the time blink and then redraws the list;
	 * POSITION_CHANGED moves the bar; the text and error broadcasts update the title.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		final Audio86875 activity;

		public AudioServiceReceiver(Audio86875 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (activity.isPlayingPlaylist()) {
				if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.STATE_CHANGED".equals(action)) {
					String stateStr = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.STATE");
					intent.getIntExtra("com.Garvalix.Maher.Al.Mueaqly.extra.PLAYER_TYPE", 0);
					// valueOf throws when the STATE extra is missing or names no PlayerState.
					PlayerState state = PlayerState.valueOf(stateStr);
					switch (state) {
					case Playing:
						activity.refreshSeekBar();
						activity.updatePlayPauseButtons(true);
						activity.startTimeBlink();
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						activity.stopTimeBlink();
						break;
					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.startTimeBlink();
						// On stop the title is cleared unless it currently shows the no_track
						// text.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
							activity.setTrackTitle("");
						break;
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						activity.startTimeBlink();
						if (activity.seekBar != null)
							activity.seekBar.setProgress(0);
						activity.setCurrentTime("0:00");
						break;
					default:
						break;
					}
					
					BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				}
				else if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.seekBar != null) {
					    int seekPosition = intent.getIntExtra("com.Garvalix.Maher.Al.Mueaqly.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(seekPosition);
						activity.setCurrentTime(TimeFormatter.format(seekPosition));
					}
				}
				else if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String text = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.NOW_PLAYING_TEXT");
					if (text == null || text.length() == 0) {
						text = activity.getString(R.string.no_track);
					}
					else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						// While the player is stopped, new text blanks the title unless the title
						// currently shows no_track.
						text = "";
					}
					activity.setTrackTitle(text);
				}
				else if ("com.Garvalix.Maher.Al.Mueaqly.broadcast.ERROR".equals(action)) {
					String errMessage = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.ERROR_MESSAGE");
					if (errMessage != null) {
						activity.setTrackTitle(errMessage);
					}
				}
			}
		}
	}

	/**
	 * For LOADED and EXPANDED, takes the manager's current playlist, reapplies the stored modes,
	 * syncs it with the service through applyPlaylist, and refreshes the list and indicators.
	 * replacingPlaylist is computed before activity.playlist is replaced, so it reflects whether
	 * the service had no playlist or the old one. Only LOADED saves again and refreshes the seek
	 * bar; EXPANDED hides the spinner even when no playlist arrived.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio86875 activity;

		public PlaylistManagerReceiver(Audio86875 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Playlist newPlaylist = null;
			if ("com.Garvalix.Maher.Al.Mueaqly.Audio86875.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				boolean replacingPlaylist = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				RepeatMode mode = activity.getRepeatMode();
				PlayOrder order = activity.getShuffleMode();
				newPlaylist = Audio86875_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(mode);
					activity.playlist.setPlayOrder(order);
					
					activity.applyPlaylist(activity.playlist);
					
					activity.updateListAdapter(activity.getListView());
					activity.refreshIndicators();
			    	activity.savePlaylist();
			    	if (replacingPlaylist) {
				        activity.audioService.setPlaylist(activity.playlist);
				        activity.audioService.refresh();
			    	}
			    	activity.refreshSeekBar();
					if (activity.audioService != null && activity.isPlayingPlaylist()) {
						if (activity.audioService.getState() == PlayerState.Paused) {
							activity.stopTimeBlink();
						}
					}
				}
			}
			else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86875.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// no saved playlist, so expand it
				activity.expandPlaylist();
			}
			else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86875.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean replacingPlaylist = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				RepeatMode mode = activity.getRepeatMode();
				PlayOrder order = activity.getShuffleMode();
				newPlaylist = Audio86875_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(mode);
					activity.playlist.setPlayOrder(order);
					
					activity.applyPlaylist(activity.playlist);
					
					activity.updateListAdapter(activity.getListView());
					activity.refreshIndicators();

			    	if (replacingPlaylist) {
				        activity.audioService.setPlaylist(activity.playlist);
				        activity.audioService.refresh();
			    	}
				}
				
				activity.hideProgressAction();
			}
			else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86875.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusStr = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.STATUS");
				if (statusStr != null) {
					// valueOf throws for an unknown status name; only ERROR_EXPANDING removes the
					// spinner.
					PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
					switch (status) {
					case ERROR_EXPANDING:
						activity.hideProgressAction();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Registered in onStart for the RINGTONE_SET and ERROR broadcasts of SetRingtoneService and
	 * unregistered in onStop.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Audio86875 activity;

		public SetRingtoneReceiver(Audio86875 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
		}
	}
}
