/*
 * Runs playlist load, expand and save requests one intent at a time on the IntentService worker
 * thread, and reports each outcome as a broadcast. The last loaded or expanded playlist sits in a
 * static field, so EXPAND and SAVE act on whatever a prior LOAD, EXPAND or setCurrentPlaylist left
 * there. Every step records a PlaylistStatus both in a field and in private shared preferences,
 * which the static getStatus, isLoading, isSaving and isExpanding helpers read from any context.
 * CANCEL is acted on in onStartCommand on the calling thread, so it can flag work that
 * onHandleIntent is still running.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio86885_PlaylistManager extends IntentService {
	/**
	 * Static, so it outlives each service instance; LOAD and EXPAND replace it only on success,
	 * and cancelled or failed runs leave it untouched.
	 */
	private static Playlist currentPlaylist;
	/**
	 * These fields are volatile because onStartCommand and onDestroy touch them on the main thread
	 * while onHandleIntent uses them on the worker thread.
	 */
	private volatile PlaylistFileHandler playlistStore;
	private volatile PlaylistExpander expander;
	/**
	 * Set only by a CANCEL intent and never reset in this class, so once set, a later LOAD in this
	 * instance always reports CANCELLED_LOADING and a later EXPAND of a non-null playlist ends as
	 * CANCELLED_EXPANDING.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audio86885_PlaylistManager() {
		super("Audio86885_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns a playlist only when the file loads and its stored timestamp is recent enough;
	 * otherwise null. A cancelled or failed handler returns null without changing status, which
	 * then stays LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		
		playlistStore = new PlaylistFileHandler();
		if (playlistStore == null)
			return null;
		
		try {
			// Taken before loading, so time spent reading the file is not counted in the age.
			long now = System.currentTimeMillis();
			playlistStore.load(this, filename);
			if (playlistStore.isCancelled() || playlistStore.isFailed()) {
				return null;
			}
			// Example: maxAge 86400000 and a timestamp two hours old gives age 7200000, in range,
			// so FRESH; a timestamp in the future makes age negative, so STALE; maxAge 0 or below
			// skips the check.
			long age = now - playlistStore.timestamp;
			
			//If maxAge is specified, then age must be non-negative and not too old.
			if (maxAgeMillis <= 0 || ((age >= 0L) && ( age <= maxAgeMillis))) {
				playlist = playlistStore.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
			} else {
				setStatus(PlaylistStatus.STALE);
			}
		} catch (FileNotFoundException e) {
			// Caught before IOException because it is a subclass; a missing file becomes NOT_FOUND
			// rather than ERROR_LOADING.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return playlist;
	}

	/**
	 * Lets other components poll progress without a service instance; UNKNOWN if no status was
	 * ever stored. valueOf requires the stored string to be a PlaylistStatus name, as setStatus
	 * writes.
	 */
	static PlaylistStatus getStatus(ContextWrapper cw) {
		PlaylistStatus st = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = cw.getSharedPreferences("com.Garvalix.Maher.Al.Mueaqly.Audio86885.PlaylistManager", MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			st = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return st;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * A null playlist or a null or empty filename is reported as ERROR_SAVING; otherwise a fresh
	 * handler writes the file and PLAYLIST_SAVED carries the filename. Replacing playlistStore
	 * means a CANCEL now targets this save.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null  || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		playlistStore = new PlaylistFileHandler(playlist);
		if (playlistStore == null)
			return;
		
		try {
			playlistStore.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			Intent broadcast = new Intent();
			broadcast.setAction("com.Garvalix.Maher.Al.Mueaqly.Audio86885.PlaylistManager.broadcast.PLAYLIST_SAVED");
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			broadcast.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", filename);
			sendBroadcast(broadcast);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * commit writes synchronously, so getStatus sees the new value before the caller's next step.
	 */
	private void setStatus(PlaylistStatus s) {
		status = s;
		SharedPreferences prefs = getSharedPreferences("com.Garvalix.Maher.Al.Mueaqly.Audio86885.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor pEdit = prefs.edit();
			if (pEdit != null) {
				pEdit.putString("STATUS", s.name());
				pEdit.commit();
			}
		}
	}
	
	/**
	 * The STATUS extra holds the status just set, letting receivers tell which failure occurred;
	 * filename and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.Garvalix.Maher.Al.Mueaqly.Audio86885.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			broadcast.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			broadcast.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(broadcast);
	}

	static boolean isExpanding(ContextWrapper cw) {
	    PlaylistStatus status = getStatus(cw);
	    
	    return status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoading(ContextWrapper cw) {
	    PlaylistStatus status = getStatus(cw);
	    
	    // EXPANDING counts as loading here.
	    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper cw) {
	    PlaylistStatus status = getStatus(cw);
	    
	    // EXPANDING counts as saving too, since an EXPAND with SAVE_AFTER_EXPANDING continues into
	    // savePlaylist.
	    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// While status is SAVING the handler is not marked cancelled, so a write under way is left
		// alone; a pending or running expander is always cancelled.
		if (status != PlaylistStatus.SAVING
				&& playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning()))
		    playlistStore.state = CancelState.CANCELLED;
		if (expander != null && (expander.isPending() || expander.isRunning()))
		    expander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		
		// Requests are handled one at a time on the worker thread; an unknown action does nothing.
		final String action = intent.getAction();
		if ("com.Garvalix.Maher.Al.Mueaqly.Audio86885.PlaylistManager.action.LOAD".equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME");
			// When no max age is supplied the default is 86400000 ms, 24 hours.
			long maxAge = intent.getLongExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist playlist = loadPlaylist(filename, maxAge);	
			// Any cancel signal wins over a result: even a loaded playlist is then dropped and
			// CANCELLED_LOADING sent. The expander check can also trip on one left cancelled by an
			// earlier EXPAND in this instance.
			if (cancelled
					|| (playlistStore != null && playlistStore.isCancelled())
					|| (expander != null && expander.isCancelled())
					) {
    			setStatus(PlaylistStatus.CANCELLED_LOADING);
    			broadcastError(filename, null);
			} else {
				if (playlist == null) {
					Intent broadcast = new Intent();
					broadcast.setAction("com.Garvalix.Maher.Al.Mueaqly.Audio86885.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					// Status here is whatever loadPlaylist left: NOT_FOUND, STALE, ERROR_LOADING,
					// or still LOADING after a silent handler failure.
					broadcast.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.STATUS", status.name());
					broadcast.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcast);
				} else {
					if (playlist != null) {
						Intent broadcast = new Intent();
						broadcast.setAction("com.Garvalix.Maher.Al.Mueaqly.Audio86885.PlaylistManager.broadcast.PLAYLIST_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// Stored before the broadcast goes out, so receivers calling
						// getCurrentPlaylist see the new playlist.
						currentPlaylist = playlist;
						broadcast.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcast);
					}
				}
			}
		} else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86885.PlaylistManager.action.EXPAND".equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
    		// Works on a snapshot of the shared playlist; if it is null nothing is built and the
    		// request ends as ERROR_EXPANDING with no playlist id.
    		final Playlist comPl = currentPlaylist;
    		String playlistId = null;
			int filesResId;
			int titlesResId;
			int descriptionsResId;
			int trackTypesResId;
			String filename = "";
			String[] files;
			String[] titles;
			String[] descriptions;
			String[] trackTypes;
			boolean saveAfterLoading = false;

    		Playlist playlist = null;
			if (comPl != null) {
    			playlistId = comPl.getId();
    			// Each of the four ids must name a string array resource; the arrays supply the
    			// new tracks.
    			filesResId = intent.getIntExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILES_RES_ID", 0);
    			titlesResId = intent.getIntExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TITLES_RES_ID", 0);
    			descriptionsResId = intent.getIntExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
    			trackTypesResId = intent.getIntExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
    			filename = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME");
    			// The save flag is read only when a non-empty filename is given.
    			if (!"".equals(filename))
    				saveAfterLoading = intent.getBooleanExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

    			if (cancelled) {
        			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        			broadcastError(null, comPl.getId());
        			return;
    			} else {
    				Resources r = comPl == null ? null : getResources();
    				if (r != null) {
    					expander = new PlaylistExpander(comPl.getId(), comPl.getTitle());
    					if (expander != null) {
							files = r.getStringArray(filesResId);
							titles = r.getStringArray(titlesResId);
    						descriptions = r.getStringArray(descriptionsResId);
    						trackTypes = r.getStringArray(trackTypesResId);
    						// Copies play order and repeat mode from the current playlist, then
    						// adds tracks from the four arrays before building.
    						playlist = expander.setPlayOrder(comPl.getPlayOrder())
    								    .setRepeatMode(comPl.getRepeatMode())
    									.addTracks(files, titles, descriptions, trackTypes)
    									.build();
    					}
    				}
    			}
			} 
			
			// Cancellation is checked first, then a missing result, so a cancelled expand never
			// reports EXPANDED.
			if (comPl != null && expander != null && expander.isCancelled()) {
    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    			broadcastError(null, playlistId);
    			return;
			} else if (playlist == null) {
    			setStatus(PlaylistStatus.ERROR_EXPANDING);
    			broadcastError(null, playlistId);
    			return;
			} else {
    			setStatus(PlaylistStatus.EXPANDED);
    			if (playlist != null) {
    				Intent broadcast = new Intent();
    				broadcast.setAction("com.Garvalix.Maher.Al.Mueaqly.Audio86885.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
    				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    				currentPlaylist = playlist;
    				broadcast.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
    				sendBroadcast(broadcast);
    			}
    			
    			// Status then moves from EXPANDED through SAVING to SAVED or ERROR_SAVING, using
    			// the intent's filename.
    			if (saveAfterLoading) {
    				savePlaylist(playlist, filename);
    			}
			}
		} else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86885.PlaylistManager.action.SAVE".equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			// Saves whatever the shared playlist holds; if it is null, savePlaylist reports
			// ERROR_SAVING.
			Playlist playlist = currentPlaylist;
			String filename = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME");
			savePlaylist(playlist, filename);
		} else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86885.PlaylistManager.action.CANCEL".equals(action)) {
			// Cancellation is handled in onStartCommand.
		}
	}

	/**
	 * Called on the main thread for every start request before it is queued, so a CANCEL can flag
	 * a request still running in onHandleIntent; the CANCEL intent is still passed on and later
	 * ignored by onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null ) {
			String action = intent.getAction();
			if ("com.Garvalix.Maher.Al.Mueaqly.Audio86885.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancel request.
				cancelled = true;
				if (playlistStore != null)
				    playlistStore.state = CancelState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
