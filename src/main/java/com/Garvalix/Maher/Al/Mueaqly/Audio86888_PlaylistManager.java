/*
 * Runs playlist work on a background worker: it loads a playlist from a file, expands the
 * in-memory playlist with string-array resources, and saves it back, reporting each outcome as a
 * broadcast. The status is kept both in an instance field and in private SharedPreferences, so the
 * static helpers can read it from any ContextWrapper. The working playlist sits in a static field
 * that LOAD and EXPAND replace and that EXPAND and SAVE read, so those two actions need an earlier
 * LOAD or a call to setCurrentPlaylist. Cancel intents are caught in onStartCommand on the main
 * thread while onHandleIntent runs on the worker thread, which is why the shared instance fields
 * are volatile.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio86888_PlaylistManager extends IntentService {

	public static final String ACTION_CANCEL =
		"com.Garvalix.Maher.Al.Mueaqly.Audio86888.PlaylistManager.action.CANCEL";
	public static final String ACTION_EXPAND =
			"com.Garvalix.Maher.Al.Mueaqly.Audio86888.PlaylistManager.action.EXPAND";
	public static final String ACTION_LOAD = 
		"com.Garvalix.Maher.Al.Mueaqly.Audio86888.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE = 
			"com.Garvalix.Maher.Al.Mueaqly.Audio86888.PlaylistManager.action.SAVE";
	public static final String BROADCAST_ERROR =
		"com.Garvalix.Maher.Al.Mueaqly.Audio86888.PlaylistManager.broadcast.ERROR";
	public static final String BROADCAST_PLAYLIST_EXPANDED =
			"com.Garvalix.Maher.Al.Mueaqly.Audio86888.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_LOADED =
		"com.Garvalix.Maher.Al.Mueaqly.Audio86888.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED =
		"com.Garvalix.Maher.Al.Mueaqly.Audio86888.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED =
		"com.Garvalix.Maher.Al.Mueaqly.Audio86888.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_FILENAME =
		"com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID =
			"com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS =
		"com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID =
			"com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS =
		"com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.STATUS";
	public static final String EXTRA_TITLES_RES_ID =
			"com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String PREFS_NAME = 
	        "com.Garvalix.Maher.Al.Mueaqly.Audio86888.PlaylistManager";
	public static final String PREF_KEY_STATUS = "STATUS";

	/**
	 * Shared by every instance of this service and by its callers; it is replaced only after a
	 * successful load or expansion.
	 */
	private static Playlist currentPlaylist;
	
	static Playlist getCurrentPlaylist() {
		return (currentPlaylist);
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet; the stored string must be a
	 * PlaylistStatus constant name, as setStatus writes it, or valueOf throws.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = 
        		contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null && settings.contains(PREF_KEY_STATUS)) {
    		status = PlaylistStatus.valueOf(
    				settings.getString(
					PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return (status);
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		boolean expanding = (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
		return (expanding);
	}

	/**
	 * EXPANDING counts here too, so callers treat an expansion like a load in progress.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		boolean loadingOrExpanding =
				(status == PlaylistStatus.LOADING)
				|| (status == PlaylistStatus.EXPANDING);
		return (loadingOrExpanding);
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        boolean savingOrExpanding =
        		(status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
        return (savingOrExpanding);
	}

	/**
	 * Set by onStartCommand on the main thread and read on the worker thread; this class never
	 * sets it back to false.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistFileHandler storage;
	private volatile PlaylistExpander expander;
	/**
	 * Mirrors the last value passed to setStatus and is sent as EXTRA_STATUS, so receivers can
	 * tell which step failed.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Audio86888_PlaylistManager() {
		super("Audio86888_PlaylistManager");
	}

	/**
	 * Filename and playlist id are added only when non-null, so receivers must allow either extra
	 * to be missing.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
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
	 * Returns null whenever no usable playlist was read. If storage reports cancelled or failed
	 * without throwing, no status is set and it stays LOADING. The caller chooses which broadcast
	 * to send from the null result and the status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		Playlist playlist = null;
		storage = new PlaylistFileHandler();
		if (storage != null) {
			try {
				long now = System.currentTimeMillis();
				storage.load(this, filename);
				if (!storage.isCancelled() && !storage.isFailed()) { // If the storage was not cancelled...
					// ...and if the requested maximum age is set to a non-zero value...
					boolean tooOldOrBrokenClock = false;
					// The time is captured before loading. With maxAgeMilliSecs 86400000, a file
					// stamped 90000000 ms ago gives timeDiff 90000000 and is STALE. A stamp 1000
					// ms in the future gives -1000, also STALE. A maxAge of zero or less skips
					// both checks.
					long timeDiff = now - storage.timestamp;
					if (maxAgeMilliSecs > 0) {
						if ((timeDiff < 0) || (timeDiff > maxAgeMilliSecs)) {
							tooOldOrBrokenClock = true; // ...check for broken clock or excessive age. 
						}
					}
					if (!tooOldOrBrokenClock) {
						playlist = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// A missing file gets its own status so receivers of the NOT_LOADED broadcast can
				// tell it apart from a read error.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return (playlist);
	}

	/**
	 * A null playlist, a null filename or an empty filename fails at once with ERROR_SAVING and an
	 * error broadcast, before any file handler is created.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist == null) || (filename == null) || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			storage = new PlaylistFileHandler(playlist);
			if (storage != null) {
				try {
					storage.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent intent = new Intent();
					intent.setAction(BROADCAST_PLAYLIST_SAVED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(intent);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
	
	/**
	 * commit writes synchronously, so the static status helpers see the new value as soon as this
	 * returns. Blocking here is acceptable because it runs on the worker thread.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
        	SharedPreferences.Editor editor = settings.edit();
        	if (editor != null) {
        		editor.putString(PREF_KEY_STATUS, status.name());
        		editor.commit();
        	}
        }
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A save in progress is left to finish, but a pending or running load is marked cancelled,
		// and a pending or running expansion is cancelled.
		if ((status != PlaylistStatus.SAVING)
				&& (storage != null)
				&& ((storage.isPending() || storage.isRunning()))) {
			storage.state = CancelState.CANCELLED;
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
					expander.cancel();
		}
	    super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// If the extra is absent, the maximum age defaults to 86400000 ms, which is 24
				// hours.
				final long maxAgeMilliSecs =
					intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS,
						86400000L);
				if ((filename == null) || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					final Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
					// Cancellation wins over the result, so a playlist that loaded completely is
					// still dropped as CANCELLED_LOADING. The expander checked here can be one
					// left over from an earlier EXPAND on the same instance.
					if (cancelled
							|| ((storage != null) && storage.isCancelled())
							|| ((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent intent2 = new Intent();
							intent2.setAction(BROADCAST_PLAYLIST_LOADED);
							intent2.addCategory(Intent.CATEGORY_DEFAULT);
							// The static field is set before the broadcast so receivers that call
							// getCurrentPlaylist get the new playlist.
							currentPlaylist = playlist;
							intent2.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(intent2);
						}
					} else {
						// The status sent here can be STALE, NOT_FOUND, ERROR_LOADING, or LOADING
						// when storage failed without throwing.
						Intent intent2 = new Intent();
						intent2.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						intent2.addCategory(Intent.CATEGORY_DEFAULT);
						intent2.putExtra(EXTRA_STATUS, status.name());
						intent2.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(intent2);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Holds the playlist to expand; a successful build replaces it in currentPlaylist.
				final Playlist compressedPlaylist = currentPlaylist;
				if (compressedPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					final String compressedPlaylistId = compressedPlaylist.getId();
					// Each id defaults to 0 when its extra is missing, so callers must supply all
					// four array ids for getStringArray to find resources.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns off saving, but a null filename passes this test and
					// later leads savePlaylist to report ERROR_SAVING.
					final boolean saveAfterExpanding = 
							!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					final Playlist playlist;
					if (cancelled) {
						playlist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, compressedPlaylist.getId());
						return;
					} else if (compressedPlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistExpander(compressedPlaylist.getId(), compressedPlaylist.getTitle());
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// The expanded playlist keeps the id, title, play order and repeat
								// mode of the compressed one, and takes its tracks from the four
								// parallel resource arrays.
								playlist =
										expander
										.setPlayOrder(compressedPlaylist.getPlayOrder())
										.setRepeatMode(compressedPlaylist.getRepeatMode())
										.addTracks(files, titles, descriptions, trackTypes)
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
					// A cancellation during build takes precedence, even when build returned a
					// playlist.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, compressedPlaylistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent intent2 = new Intent();
							intent2.setAction(BROADCAST_PLAYLIST_EXPANDED);
							intent2.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							intent2.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(intent2);
						}	
						// The save runs only after the EXPANDED broadcast, so receivers get
						// EXPANDED before any SAVED or error broadcast from the save.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, compressedPlaylistId);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);  // NOTE: currentPlaylist can be null.
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread when the intent arrives, so a CANCEL can stop a load or
        // expansion that is busy on the worker thread. The CANCEL intent is still passed to super
        // and queued, and onHandleIntent ignores it.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
        	cancelled = true;
        	if (storage != null) {
        		storage.state = CancelState.CANCELLED;
        	}
        	if (expander != null) {
        		expander.cancel();
        	}
            stopSelf();
        }
 		return (super.onStartCommand(intent, flags, startId));
	}
}
