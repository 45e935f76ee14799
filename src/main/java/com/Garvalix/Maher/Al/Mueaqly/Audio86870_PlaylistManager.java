package com.Garvalix.Maher.Al.Mueaqly;

import android.app.IntentService;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Handles LOAD, EXPAND and SAVE intents one at a time on a worker thread. CANCEL is handled in
 * onStartCommand so it can take effect while another intent is running. Status is kept in
 * preferences so the static checks can read it from other components.
 */
public class Audio86870_PlaylistManager extends IntentService
{
	// Currently loaded playlist (may be null!)
	private static Playlist currentPlaylist;
	
	// Playlist builder and file handler required by this manager
	private volatile PlaylistExpander expander;
	/**
	 * Volatile because onStartCommand (main thread) marks these cancelled while onHandleIntent
	 * uses them on the worker thread.
	 */
	private volatile PlaylistFileHandler fileHandler;
	
	// Playlist manager status (internal use)
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	// Whether cancel action was requested or not (other internal use flag)
	private volatile boolean cancelRequested;

	/**
	 * Standard constructor.
	 */
	public Audio86870_PlaylistManager()
	{
		super("Audio86870_PlaylistManager");
	}
	
	/**
	 * Returns the last playlist loaded in memory, without needing to reload it from scratch.
	 * 
	 * @return The last playlist loaded in memory or <code>null</code> if unavailable
	 */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	/**
	 * Loads a playlist from a file (of the given name).
	 * Operates synchonously, blocking until completion (either success or failure)!
	 * 
	 * @param filename Playlist filename
	 * @param maxAgeMs Maximum freshness age (0 or less - any age is accepted)
	 * @return The playlist loaded from file or <code>null</code> if anything fails
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMs)
	{
		Playlist playlist = null;
		fileHandler = new PlaylistFileHandler();
		
		if (fileHandler != null)
		{
			try
			{
				// The time is taken before the load, so age runs from the start of the load.
				// Example: maxAgeMs 86400000 with a file stamped 90000000 ms earlier gives STALE.
				long now = System.currentTimeMillis();		// Update current timestamp (close enough)
				fileHandler.load(this, filename);
				
				// If the handler reports cancelled or failed, the method returns null and leaves the
				// status unchanged, still LOADING.
				if (!fileHandler.isCancelled() && !fileHandler.isFailed())
				{
					long age = now - fileHandler.timestamp;
					
					// A negative age means the file's timestamp is later than now. This counts as
					// stale whenever a limit applies.
					if ((maxAgeMs > 0) && ((age < 0) || (age > maxAgeMs)))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = fileHandler.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException fnfe)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * Returns internal playlist manager status, retrieving it from local preferences.
	 * 
	 * @param context Current activity: the intent is started from
	 * @return The internal playlist manager status retrieved from local preferences
	 */
	static PlaylistStatus getStatus(android.content.ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// This preferences name must match the one in setStatus, or the status written there is
		// never seen here.
		android.content.SharedPreferences prefs = context.getSharedPreferences("com.Garvalix.Maher.Al.Mueaqly.Audio86870.PlaylistManager", android.content.Context.MODE_PRIVATE);
		
		if ((prefs != null) && prefs.contains("STATUS"))
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		
		return status;
	}
	
	/**
	 * Keeps a copy of the playlist in memory for immediate use.
	 * 
	 * @param playlist The playlist loaded or about to be saved
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	/**
	 * Saves the given playlist to a file with the given name.
	 * Operates synchonously, blocking until completion (either success or failure)!
	 * 
	 * @param playlist Playlist to save
	 * @param filename Filename where the playlist must be saved to
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		// A null playlist, or a null or empty filename, skips to the ERROR_SAVING path below.
		if ((playlist != null) && (filename != null) && (!"".equals(filename)))
		{
			setStatus(PlaylistStatus.SAVING);
			fileHandler = new PlaylistFileHandler(playlist);
			
			if (fileHandler == null)
				return;
			
			try
			{
				fileHandler.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				android.content.Intent broadcast = new android.content.Intent();
				broadcast.setAction("com.Garvalix.Maher.Al.Mueaqly.Audio86870.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcast.addCategory(android.content.Intent.CATEGORY_DEFAULT);
				broadcast.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(broadcast);
				// Returning here keeps a successful save from reaching the error status and
				// broadcast below.
				return;
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Stores internal playlist manager status in local preferences.
	 * 
	 * @param status The internal playlist manager status to be stored
	 */
	private void setStatus(PlaylistStatus status)
	{
		// The field is set first because broadcastError and the NOT_LOADED broadcast read it.
		this.status = status;
		android.content.SharedPreferences prefs = getSharedPreferences("com.Garvalix.Maher.Al.Mueaqly.Audio86870.PlaylistManager", android.content.Context.MODE_PRIVATE);
		
		if (prefs != null)
		{
			android.content.SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null)
			{
				editor.putString("STATUS", status.name());
				// commit writes synchronously, so getStatus sees the new value as soon as this
				// returns.
				editor.commit();
			}
		}
	}
	
	/**
	 * Broadcasts an error message related to a particular action on a particular file or playlist.
	 * 
	 * @param filename Name of a file related to the failed action
	 * @param plid Identifier of a playlist related to the failed action
	 */
	private void broadcastError(String filename, String plid)
	{
		android.content.Intent broadcast = new android.content.Intent();
		broadcast.setAction("com.Garvalix.Maher.Al.Mueaqly.Audio86870.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(android.content.Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.STATUS", status.name());

		if (filename != null)
			broadcast.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", filename);

		if (plid != null)
			broadcast.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.PLAYLIST_ID", plid);
		
		sendBroadcast(broadcast);
	}
	
	/**
	 * Checks if this playlist manager is currently expanding a playlist.
	 * 
	 * @param context Current activity: the intent is started from
	 * @return <code>true</code> if the playlist is being expanded (or foreseen to start doing that soon), <code>false</code> otherwise
	 */
	static boolean isExpanding(android.content.ContextWrapper context)
	{
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Checks if this playlist manager is currently loading a playlist.
	 * 
	 * @param context Current activity: the intent is started from
	 * @return <code>true</code> if the playlist is being loaded (or foreseen to start doing that soon), <code>false</code> otherwise
	 */
	static boolean isLoading(android.content.ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		
		// EXPANDING also counts as loading.
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}
	
	/**
	 * Checks if this playlist manager is currently saving a playlist or expanding one before saving the resulting playlist.
	 * 
	 * @param context Current activity: the intent is started from
	 * @return <code>true</code> if the playlist is being saved (or foreseen to start doing that soon), <code>false</code> otherwise
	 */
	static boolean isSaving(android.content.ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		
		// EXPANDING counts as saving because an EXPAND intent may end with a save.
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}
	
	/**
	 * The Android system calls this when this service is initially created.
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	/**
	 * The Android system calls this when shutting down this service.
	 */
	@Override
	public void onDestroy()
	{
		// When the status is SAVING, a running file operation is not marked cancelled.
		if ((status != PlaylistStatus.SAVING) && (fileHandler != null) && (fileHandler.isRunning()))
			fileHandler.state = CancelState.CANCELLED;
		
		if ((expander != null) && ((expander.isRunning()) || (expander.isFinished())))
			expander.cancel();
		
		super.onDestroy();
	}

	/**
	 * The Android system calls this when handling an intent. Note: this is an asynchronous, non-UI thread.
	 * 
	 * @param intent Intent that specifies the requested action and the parameters required to act
	 */
	@Override
	protected void onHandleIntent(android.content.Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			
			if ("com.Garvalix.Maher.Al.Mueaqly.Audio86870.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME");
				// The default max age is 86400000 ms, which is 24 hours.
				long maxAge = intent.getLongExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				if ((filename != null) && (!"".equals(filename)))
				{
					Playlist playlist = loadPlaylist(filename, maxAge);
					
					// Cancellation is checked after the load returns. A cancel flag, a cancelled
					// handler, or a cancelled expander all report CANCELLED_LOADING instead of
					// the result.
					if ((!cancelRequested) && ((fileHandler == null) || (!fileHandler.isCancelled())) && ((expander == null) || (!expander.isCancelled())))
					{
						if (playlist != null)
						{
							if (playlist != null)
							{
								android.content.Intent broadcast = new android.content.Intent();
								broadcast.setAction("com.Garvalix.Maher.Al.Mueaqly.Audio86870.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcast.addCategory(android.content.Intent.CATEGORY_DEFAULT);
								// The playlist is stored before the broadcast, so receivers
								// calling getCurrentPlaylist get the new one.
								setCurrentPlaylist(playlist);
								broadcast.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcast);
							}
						}
						else
						{
							android.content.Intent broadcast = new android.content.Intent();
							broadcast.setAction("com.Garvalix.Maher.Al.Mueaqly.Audio86870.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcast.addCategory(android.content.Intent.CATEGORY_DEFAULT);
							// The status here is whatever loadPlaylist left: STALE, NOT_FOUND,
							// ERROR_LOADING or LOADING.
							broadcast.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.STATUS", status.name());
							broadcast.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcast);
						}
					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86870.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// EXPAND works only on a playlist already held in memory by an earlier LOAD or
				// EXPAND.
				Playlist src = getCurrentPlaylist();
				
				if (src != null)
				{
					String plid = src.getId();
					// The default 0 names no resource. Callers must pass all four string-array
					// ids, or Resources.getStringArray throws NotFoundException.
					int filesId = intent.getIntExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesId = intent.getIntExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descsId = intent.getIntExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int flagsId = intent.getIntExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME");
					// Saving also requires SAVE_AFTER_EXPANDING. savePlaylist itself still rejects
					// a null or empty filename.
					boolean save = ((!"".equals(filename)) && intent.getBooleanExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					Playlist playlist = null;
					
					if (cancelRequested)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, src.getId());
						return;
					}
					else if (src != null)
					{
						android.content.res.Resources res = getResources();
						
						if (res != null)
						{
							expander = new PlaylistExpander(src.getId(), src.getTitle());
							
							if (expander != null)
							{
								String[] files = res.getStringArray(filesId);
								String[] titles = res.getStringArray(titlesId);
								String[] descs = res.getStringArray(descsId);
								String[] flags = res.getStringArray(flagsId);
								playlist = expander
									.setTracks(src.getItems())
									.setPlayOrder(src.getPlayOrder())
									.setRepeatMode(src.getRepeatMode())
									.addTracks(files, titles, descs, flags)
									.build();
							}
						}
					}
					
					// A cancellation seen after build wins over a built playlist, which is then
					// discarded.
					if ((expander != null) && (expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, plid);
					}
					else if (playlist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);

						if (playlist != null)
						{
							android.content.Intent broadcast = new android.content.Intent();
							broadcast.setAction("com.Garvalix.Maher.Al.Mueaqly.Audio86870.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(android.content.Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(playlist);
							broadcast.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(broadcast);
						}
						
						// The save runs after the EXPANDED broadcast, so the status moves on to
						// SAVING and then SAVED or ERROR_SAVING.
						if (save)
							savePlaylist(playlist, filename);
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, plid);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86870.PlaylistManager.action.SAVE".equals(action))
			{
				// Setting SAVING before the call makes isSaving true even when savePlaylist
				// rejects its input at once.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME");
				savePlaylist(getCurrentPlaylist(), filename);
			}
			else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86870.PlaylistManager.action.CANCEL".equals(action))
			{
				// Nothing to do here...
			}
		}
	}

	/**
	 * The Android system calls this when this service is started from another Android component.
	 * Note: may be invoked multiple times, so must implement in thread-safe way.
	 * Also must return either START_NOT_STICKY, START_STICKY or START_REDELIVER_INTENT.
	 * 
	 * @param intent Intent that specifies the requested action and the parameters required to act
	 * @param flags Additional data about this request
	 * @param startId Unique integer representing this specific request to start
	 * @return START_NOT_STICKY, START_STICKY or START_REDELIVER_INTENT
	 */
	@Override
	public int onStartCommand(android.content.Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			String action = intent.getAction();

			if ("com.Garvalix.Maher.Al.Mueaqly.Audio86870.PlaylistManager.action.CANCEL".equals(action))
			{
				// This runs on the main thread and reaches a worker that is still handling an
				// earlier intent. The flag lasts for the life of this instance.
				cancelRequested = true;
				
				if (fileHandler != null)
					fileHandler.state = CancelState.CANCELLED;
				
				if (expander != null)
					expander.cancel();
				
				stopSelf();
			}
		}
		
		// The superclass call still queues the intent, including CANCEL, which is why
		// onHandleIntent has an empty CANCEL branch.
		return super.onStartCommand(intent, flags, startId);
	}
} // End public class Audio86870_PlaylistManager extends IntentService
