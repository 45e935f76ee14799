/*
 * Serves LOAD, EXPAND, SAVE and CANCEL intents for a playlist, handling the first three in
 * sequence on a background worker and answering each with a broadcast that names the file or
 * playlist id. The progress of every job is a PlaylistStatus held in a field and committed to
 * private shared preferences, which the static query methods read back. A playlist produced by
 * LOAD or EXPAND is kept in the static currentPlaylist, the input for later EXPAND and SAVE
 * intents. CANCEL is intercepted in onStartCommand, which flags the active handler or expander and
 * stops the service, and onDestroy cancels unfinished work except a save.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio86881_PlaylistManager extends IntentService {
	// Action
	private static final String ACTION_LOAD = "com.Garvalix.Maher.Al.Mueaqly.Audio86881.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.Garvalix.Maher.Al.Mueaqly.Audio86881.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.Garvalix.Maher.Al.Mueaqly.Audio86881.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.Garvalix.Maher.Al.Mueaqly.Audio86881.PlaylistManager.action.CANCEL";

	// Extra data
	private static final String EXTRA_FILENAME = "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.PLAYLIST_ID";

	// Shared preferences
	private static final String PREFS_PLAYLIST_MANAGER = "com.Garvalix.Maher.Al.Mueaqly.Audio86881.PlaylistManager";
	/**
	 * Preference key holding the enum constant name written by setStatus.
	 */
	private static final String PREFS_PLAYLIST_STATUS = "STATUS";

	// Broadcasts
	private static final String BROADCAST_PLAYLIST_LOADED =
			"com.Garvalix.Maher.Al.Mueaqly.Audio86881.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED =
			"com.Garvalix.Maher.Al.Mueaqly.Audio86881.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED =
			"com.Garvalix.Maher.Al.Mueaqly.Audio86881.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED =
			"com.Garvalix.Maher.Al.Mueaqly.Audio86881.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_ERROR =
			"com.Garvalix.Maher.Al.Mueaqly.Audio86881.PlaylistManager.broadcast.ERROR";

	/**
	 * Shared across instances; other classes read and replace it through getCurrentPlaylist and
	 * setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
	 * them on the main thread.
	 */
	private volatile PlaylistFileHandler store = null;
	private volatile PlaylistExpander expander = null;
	/**
	 * Nothing resets this flag, so after one CANCEL every later load or expand in this instance is
	 * reported as cancelled.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Its name is sent as EXTRA_STATUS, so each branch sets it before broadcasting.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audio86881_PlaylistManager() {
		super("Audio86881_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns a playlist only when the read neither fails nor is cancelled and the file is fresh.
	 * A failed or cancelled read without an exception leaves status at LOADING, so a failed read
	 * reaches broadcastNotLoaded with LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
		Playlist playlist = null;
		store = new PlaylistFileHandler();
		if (store != null) {
			try {
				// Taking the time before the read keeps its duration out of the age.
				long currentTime = System.currentTimeMillis();
				store.load(this, filename);
				if (!store.isCancelled() && !store.isFailed()) {
					long age = currentTime - store.timestamp;
					// A maxAge of zero or less disables the test; a future timestamp gives a
					// negative age and counts as stale. With maxAge 3,600,000 ms and a file
					// stamped 5,000,000 ms before the start, age is 5,000,000, over the limit, so
					// STALE is set and null returned.
					if (maxAgeMilliseconds > 0 && (age < 0 || age > maxAgeMilliseconds)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * UNKNOWN when nothing is stored yet; an unrecognised stored name makes valueOf throw
	 * IllegalArgumentException.
	 */
	static PlaylistStatus readSavedStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_PLAYLIST_MANAGER, MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains(PREFS_PLAYLIST_STATUS)) {
			status = PlaylistStatus.valueOf(
					sharedPreferences.getString(PREFS_PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Success sends the saved broadcast and returns; a null playlist, a null or empty filename, or
	 * an IOException falls through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistFileHandler(playlist);
			if (store != null) {
				try {
					store.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences sharedPreferences = getSharedPreferences(PREFS_PLAYLIST_MANAGER, MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString(PREFS_PLAYLIST_STATUS, status.name());
				// The synchronous commit means readSavedStatus sees this status as soon as
				// setStatus returns.
				editor.commit();
			}
		}
	}

	/**
	 * Receivers learn which step failed from EXTRA_STATUS; filename and playlist id are attached
	 * only when given.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}

	/**
	 * Based on the stored preference, so callers only need a context, not the service instance.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readSavedStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readSavedStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readSavedStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// An ongoing save is not interrupted; other pending or running file work is marked
		// cancelled.
		if (status != PlaylistStatus.SAVING && store != null &&
				(store.isPending() || store.isRunning())) {
			store.state = CancelState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Sets a starting status, runs the job, then sets a final status with one broadcast; saving
	 * after expansion adds its own broadcast, and CANCEL does nothing here.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist playlist;
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Default age limit is 86,400,000 ms, one day.
				final long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMilliseconds);
					// In this branch the expander can only be one left over from an earlier EXPAND
					// in this instance.
					if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						broadcastLoaded(playlist, filename);
					} else {
						// EXTRA_STATUS carries what loadPlaylist set, such as NOT_FOUND, STALE or
						// ERROR_LOADING, or LOADING after a failed read.
						broadcastNotLoaded(filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Without a current playlist the result is ERROR_EXPANDING with neither filename
				// nor id.
				playlist = currentPlaylist;
				if (playlist != null) {
					// Kept so the result broadcasts can name the playlist after the variable is
					// replaced or nulled.
					final String playlistId = playlist.getId();
					// An absent extra yields 0, not a valid resource ID, so getStringArray would
					// throw Resources.NotFoundException.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Only an empty filename blocks saving; a null one passes, and savePlaylist
					// then reports ERROR_SAVING.
					final boolean saveAfterExpanding =
							(!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					// The return skips the result checks below, so this error is the only
					// broadcast sent.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// Kept in the field so a CANCEL or onDestroy can call cancel on it
							// mid-build.
							expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
							if (expander != null) {
								String[] tracks = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// Copies the current items, play order and repeat mode, appends
								// the tracks from the four arrays, and builds a new playlist.
								playlist = expander.setTracks(playlist.getItems())
										.setPlayOrder(playlist.getPlayOrder())
										.setRepeatMode(playlist.getRepeatMode())
										.addTracks(tracks, titles, descriptions, trackTypes)
										.build();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					} else {
						playlist = null;
					}
					// After the build only the expander's cancel state is tested; the cancelled
					// field was checked before expanding.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// This replaces currentPlaylist with the expanded list before any save.
						broadcastExpanded(playlist);
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever currentPlaylist holds; if there is none, ERROR_SAVING is
				// reported.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Called on the main thread for each delivered intent, so a CANCEL takes effect while another
	 * job runs on the worker.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Set the cancellation state
				cancelled = true;
				if (store != null) {
					store.state = CancelState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// The CANCEL intent is still passed to super; if it reaches onHandleIntent,
				// nothing is done with it.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void broadcastLoaded(Playlist playlist, String filename) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Assigned before sending so receivers calling getCurrentPlaylist find the loaded
			// playlist.
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			sendBroadcast(intent);
		}
	}

	private void broadcastExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
			sendBroadcast(intent);
		}
	}

	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(intent);
	}

	private void broadcastNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(intent);
	}

}
