/*
 * Runs playlist load, expand and save requests as a background IntentService, handling one intent
 * at a time on a worker thread and reporting each outcome with a broadcast. A loaded or expanded
 * playlist is kept in a static field, so EXPAND and SAVE work on whatever the last successful LOAD
 * or EXPAND left there. Every step writes its PlaylistStatus both to a field and to private shared
 * preferences, which the static query methods read back from any context. A CANCEL intent is
 * caught in onStartCommand on the main thread before it is queued, and it sets flags that the
 * worker checks after loading or expanding.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

@SuppressWarnings("unused")
public class Audio86874_PlaylistManager extends IntentService {
	/**
	 * Handler for the current file load or save, replaced on each call; volatile because
	 * onStartCommand and onDestroy read it from the main thread to cancel it.
	 */
	private volatile PlaylistFileHandler store;
	/**
	 * Builder for the current EXPAND request, kept so that a CANCEL or onDestroy can cancel it
	 * while the worker is still building.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Set only by a CANCEL in onStartCommand and never cleared in this class, so once true it
	 * makes each later LOAD report CANCELLED_LOADING and each later EXPAND stop before building,
	 * for the rest of this instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Last status passed to setStatus; broadcastError and the not-loaded broadcast copy its name
	 * into their STATUS extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN; 
	
	/**
	 * Static, so it is shared by every instance in the process and outlives the service; EXPAND
	 * and SAVE read it, and successful LOAD and EXPAND write it.
	 */
	private static Playlist currentPlaylist; 
	
	public Audio86874_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audio86874_PlaylistManager");
	}
	
	/**
	 * Loads a playlist from the given file. Sets the status to STALE and returns null
	 * if the stored playlist is older than maxAgeMillis.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		
		// A new handler per call, stored in the field before loading so that a CANCEL arriving
		// meanwhile can reach it.
		this.store = new PlaylistFileHandler(); 
		
		if (this.store != null) {
			try {
				// The time is taken before reading, so time spent in load does not add to the
				// file's age.
				long now = System.currentTimeMillis();
				
				store.load(this, filename);
				
				// A cancelled or failed load returns null without setting a status, leaving the
				// LOADING status that onHandleIntent set.
				if ( (!store.isCancelled()) && (!store.isFailed()) ) { //not cancelled.
					long ageMillis = now - store.timestamp;
					
					
					// A maxAgeMillis of zero or less turns the age check off. With the default of
					// one day (86,400,000 ms) and a timestamp 90,000,000 ms before now, the age is
					// over the limit, so the result is STALE and null; a timestamp after now gives
					// a negative age and is also STALE.
					if ((maxAgeMillis > 0) && ((ageMillis < 0) || (ageMillis > maxAgeMillis) )) { //In future or older than maxAge.
						setStatus(PlaylistStatus.STALE);
					} else { //less than maxAge
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}		
					
				} //else errored or cancelled.				
				
			} catch (FileNotFoundException e) {
				// FileNotFoundException extends IOException, so it must be caught first to yield
				// NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
		
	/**
	 * Static and taking a context, so code outside the running service can read the last persisted
	 * status; returns UNKNOWN when none is stored. A stored name that matches no constant makes
	 * valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus loadStatus(ContextWrapper context) {
		SharedPreferences sp;
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		// Mode 0 is MODE_PRIVATE, and the preferences name must match the one setStatus writes.
		if (((sp = context.getSharedPreferences("com.Garvalix.Maher.Al.Mueaqly.Audio86874.PlaylistManager", 0)) != null) 
				&& (sp.contains("STATUS"))) {
			status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));		
		}
		return status;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Lets other code supply the playlist that a later EXPAND or SAVE intent works on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	

	
	/**
	 * Writes the playlist through a new handler and broadcasts PLAYLIST_SAVED. A null playlist, a
	 * null or empty file name, or an IOException all fall through to ERROR_SAVING and an error
	 * broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			
			// Stored in the field while SAVING is the status, which is what makes onDestroy leave
			// this save running.
			this.store = new PlaylistFileHandler(playlist);			
			
			if (this.store == null) {
				return;
			}
			try {
				store.save(this, filename);
				
				setStatus(PlaylistStatus.SAVED);
				
				Intent savedIntent = new Intent();
				savedIntent.setAction("com.Garvalix.Maher.Al.Mueaqly.Audio86874.PlaylistManager.broadcast.PLAYLIST_SAVED");
				savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				savedIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", filename);					
				sendBroadcast(savedIntent);
				return;
				
			} catch (IOException e) {				
				e.printStackTrace();
				
			}				
		} 
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	
	/**
	 * Sets the field first, then persists the name; commit writes synchronously, so a static query
	 * made after this returns sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		SharedPreferences sp = this.getSharedPreferences("com.Garvalix.Maher.Al.Mueaqly.Audio86874.PlaylistManager", 0);
		SharedPreferences.Editor spEdit;
		
		if ((sp != null)
				&& ((spEdit = sp.edit()) != null)) {
			
			spEdit.putString("STATUS", status.name());
			spEdit.commit();
		}
	}
	
	/**
	 * Reads this.status for the STATUS extra, so callers must set the failing status first. Null
	 * file name or id extras are left out.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.Garvalix.Maher.Al.Mueaqly.Audio86874.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.STATUS", this.status.name());
		
		if (filename != null) {
			errorIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			errorIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(errorIntent);
	}
	
	/**
	 * Returns true if the status is PlaylistStatus.EXPANDING. 
	 * Statuses are stored in shared preferences and can persist even if the service has stopped running.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (loadStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Returns true if the status is PlaylistStatus.LOADING or .EXPANDING. 
	 * Statuses are stored in shared preferences and can persist even if the service has stopped running.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = loadStatus(context);
		return ((status == PlaylistStatus.LOADING)		
				|| (status == PlaylistStatus.EXPANDING));
	}

	/**
	 * Returns true if the status is PlaylistStatus.SAVING or .EXPANDING. 
	 * Statuses are stored in shared preferences and can persist even if the service has stopped running.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = loadStatus(context);
		return ((status == PlaylistStatus.SAVING)
				|| (status == PlaylistStatus.EXPANDING));
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A save in progress is left to finish; any other pending or running file operation is
		// marked cancelled by setting its state directly.
		if ((this.status != PlaylistStatus.SAVING) && (this.store != null)
				&& ( (this.store.isPending()) || (this.store.isRunning()) )) {
			this.store.state = CancelState.CANCELLED;
		}
		
		// An expander still building is cancelled so that the worker reports CANCELLED_EXPANDING
		// instead of a new playlist.
		if ((this.expander != null) && ( (this.expander.isPending()) || (this.expander.isRunning()) ) ) {
			this.expander.cancel();
		}
		
		super.onDestroy();
	}
	
	
	@Override
	protected void onHandleIntent(Intent intent) {
		boolean saveAfterExpanding = false; 
		
		if (intent != null) {
			String action = intent.getAction();			
			
			if ("com.Garvalix.Maher.Al.Mueaqly.Audio86874.PlaylistManager.action.LOAD".equals(action)) { 			
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME");
								
				// A missing maximum age defaults to one day; zero or less accepts a file of any
				// age.
				long maxAgeMillisecs = intent.getLongExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
								
				if ((filename != null) && ("".equals(filename) == false)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					
					// A CANCEL can land on the main thread at any point during loading, so all
					// three flags are checked afterwards; an expander left over from an earlier
					// EXPAND also counts.
					if ((cancelled == false) && ((this.store == null) || (this.store.isCancelled() == false)) && ((this.expander == null) || (this.expander.isCancelled() == false) )) { //If it has been cancelled while loading, don't report loaded.
					
						if (playlist != null) {
							if (playlist != null) {
								Intent loadedIntent = new Intent();
								loadedIntent.setAction("com.Garvalix.Maher.Al.Mueaqly.Audio86874.PlaylistManager.broadcast.PLAYLIST_LOADED");
								loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist; //Keep playlist in memory.
								loadedIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", filename);								
								sendBroadcast(loadedIntent);
							}
						}
						else { //playlist not loaded.
							Intent notLoadedIntent = new Intent();
							notLoadedIntent.setAction("com.Garvalix.Maher.Al.Mueaqly.Audio86874.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Receivers learn why from the status set while loading, such as STALE
							// or NOT_FOUND, or LOADING when the handler failed.
							notLoadedIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.STATUS", this.status.name());
							notLoadedIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", filename);						
							sendBroadcast(notLoadedIntent);
						}
					} else { //cancelled					
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);						
					}
				} else { //no filename
					// A null or empty file name fails at once, before any handler is created.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86874.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist expandedPlaylist = null;
				
				// The static field is read once, so a concurrent setCurrentPlaylist does not
				// change which playlist this request expands.
				Playlist playlistToExpand = Audio86874_PlaylistManager.currentPlaylist;
					
				if (playlistToExpand != null) {
					String currentPlaylistId = playlistToExpand.getId();
					// Each array resource id defaults to 0 when its extra is absent.
					int filesKey = intent.getIntExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesKey = intent.getIntExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsKey = intent.getIntExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesKey = intent.getIntExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				
					String newFilename = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME");

					// "".equals(null) is false, so a missing file name still enables saving;
					// savePlaylist then rejects the null and reports ERROR_SAVING.
					if (("".equals(newFilename) == false) && (intent.getBooleanExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))
							){ 
						saveAfterExpanding = true;						
					}
						
					if (this.cancelled) { //If it has been cancelled, don't report new (expanded) playlist.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.getId());
						return;
					}
					else if (playlistToExpand != null) {
						Resources res = getResources();
						
						if (res != null) {
							// The new playlist keeps the current one's id and title, and its play
							// order and repeat mode are copied below.
							this.expander = new PlaylistExpander(playlistToExpand.getId(), playlistToExpand.getTitle());
							
							if (this.expander != null) {
								String[] filesArray = res.getStringArray(filesKey);
								String[] titlesArray = res.getStringArray(titlesKey);
								String[] descriptionsArray = res.getStringArray(descriptionsKey);
								String[] trackTypesArray = res.getStringArray(trackTypesKey);
								
								this.expander.setPlayOrder(playlistToExpand.getPlayOrder()).setRepeatMode(playlistToExpand.getRepeatMode());
								expandedPlaylist  = this.expander.addTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray).build();
							}
						}
					}
			
					
					// Checked before the result, so a cancel during building discards even a
					// finished playlist and leaves currentPlaylist unchanged.
					if ((this.expander != null) && (this.expander.isCancelled())) { //cancelled.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylistId);
					}
					else if (expandedPlaylist != null) { //successfully expanded.						
						setStatus(PlaylistStatus.EXPANDED);
						
						if (expandedPlaylist != null) {
							Intent expandedIntent = new Intent();
							expandedIntent.setAction("com.Garvalix.Maher.Al.Mueaqly.Audio86874.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist; //Keep playlist in memory.
							expandedIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(expandedIntent);
						}

						if (saveAfterExpanding) { //Save after broadcasting that the playlist is ready to display.
							// Uses savePlaylist, so its SAVING and then SAVED or ERROR_SAVING
							// status replaces EXPANDED in preferences.
							savePlaylist(expandedPlaylist, newFilename);
						}
					}
					else { //no new Playlist
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, currentPlaylistId);
					}	
				} else { //currentPlaylist is null
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// With no current playlist the error carries neither a file name nor an id.
					broadcastError(null, null);
				}
			} else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86874.PlaylistManager.action.SAVE".equals(action)) {
				// Marks the request as saving even when savePlaylist then rejects a null playlist
				// or file name and goes straight to ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				
				savePlaylist(Audio86874_PlaylistManager.currentPlaylist, intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86874.PlaylistManager.action.CANCEL".equals(action)) {			
				//Cancelling is handled in onStartCommand.
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// onStartCommand runs on the main thread before the intent is queued, so CANCEL takes
		// effect while an earlier intent is still being handled on the worker thread.
		if ((intent != null) && ("com.Garvalix.Maher.Al.Mueaqly.Audio86874.PlaylistManager.action.CANCEL".equals(intent.getAction()))) {
			this.cancelled = true;
			
			if (store != null) {
				this.store.state = CancelState.CANCELLED;
			}
			if (expander != null) {
				this.expander.cancel();
			}

			// The worker still checks the flags once its current load or build returns.
			stopSelf();
		}
		
		// The CANCEL intent is still queued and later reaches the empty CANCEL branch in
		// onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}
		
}
