package com.Garvalix.Maher.Al.Mueaqly;

import android.app.IntentService;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Same behaviour as Audio86870_PlaylistManager, but with its own preferences file, action names
 * and static playlist, so the two never share status or playlist.
 */
public class Audio86871_PlaylistManager extends IntentService
{
	// Currently loaded playlist (may be null!)
	private static Playlist currentPlaylist;
	
	// Playlist builder and file handler required by this manager
	private volatile PlaylistExpander expander;
	/**
	 * Volatile because cancellation from onStartCommand on the main thread must be seen by the
	 * worker thread running onHandleIntent.
	 */
	private volatile PlaylistFileHandler fileHandler;
	
	// Playlist manager status (internal use)
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	// Whether cancel action was requested or not (other internal use flag)
	private volatile boolean cancelRequested;

	/**
	 * Standard constructor.
	 */
	public Audio86871_PlaylistManager()
	{
		super("Audio86871_PlaylistManager");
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
				// Taken before load, so the age includes load time. Example: maxAgeMs 86400000 and
				// a file 90000000 ms old gives STALE.
				long now = System.currentTimeMillis();		// Update current timestamp (close enough)
				fileHandler.load(this, filename);
				
				// Cancelled returns null without setting a status, leaving the caller to set it; failed sets ERROR_LOADING.
				if (fileHandler.isFailed() && !fileHandler.isCancelled())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				else if (!fileHandler.isCancelled() && !fileHandler.isFailed())
				{
					long age = now - fileHandler.timestamp;
					
					// A timestamp later than now gives a negative age, treated as stale. With
					// maxAgeMs 0 or less, any age is accepted.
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
		// This name must match the one used in setStatus below.
		android.content.SharedPreferences prefs = context.getSharedPreferences("com.Garvalix.Maher.Al.Mueaqly.Audio86871.PlaylistManager", android.content.Context.MODE_PRIVATE);
		
		// valueOf throws on a stored name no longer in PlaylistStatus.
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
		// Invalid input falls through to ERROR_SAVING and an error broadcast, with no file
		// written.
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
				broadcast.setAction("com.Garvalix.Maher.Al.Mueaqly.Audio86871.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcast.addCategory(android.content.Intent.CATEGORY_DEFAULT);
				broadcast.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(broadcast);
				// Prevents a successful save from also setting ERROR_SAVING.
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
		// Updated before the preferences write so broadcasts built right after read the same
		// status.
		this.status = status;
		android.content.SharedPreferences prefs = getSharedPreferences("com.Garvalix.Maher.Al.Mueaqly.Audio86871.PlaylistManager", android.content.Context.MODE_PRIVATE);
		
		if (prefs != null)
		{
			android.content.SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null)
			{
				editor.putString("STATUS", status.name());
				// Synchronous commit, so a status read from another component right after sees
				// this value.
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
		broadcast.setAction("com.Garvalix.Maher.Al.Mueaqly.Audio86871.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(android.content.Intent.CATEGORY_DEFAULT);
		// The status extra reflects the last setStatus call, so callers must set the status before
		// broadcasting.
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
		
		// Loading includes EXPANDING.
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
		
		// Saving includes EXPANDING, since an expansion may be followed by a save.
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
		// A save in progress is left running, while a running load is marked cancelled.
		if ((status != PlaylistStatus.SAVING) && (fileHandler != null) && ((fileHandler.isPending()) || (fileHandler.isRunning())))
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
			
			if ("com.Garvalix.Maher.Al.Mueaqly.Audio86871.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME");
				// 86400000 ms, one day.
				long maxAge = intent.getLongExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				if ((filename != null) && (!"".equals(filename)))
				{
					Playlist playlist = loadPlaylist(filename, maxAge);
					
					// A cancel, a cancelled handler or a cancelled expander turns any loaded
					// result into CANCELLED_LOADING.
					if ((!cancelRequested) && ((fileHandler == null) || (!fileHandler.isCancelled())) && ((expander == null) || (!expander.isCancelled())))
					{
						if (playlist != null)
						{
							if (playlist != null)
							{
								android.content.Intent broadcast = new android.content.Intent();
								broadcast.setAction("com.Garvalix.Maher.Al.Mueaqly.Audio86871.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcast.addCategory(android.content.Intent.CATEGORY_DEFAULT);
								// Stored before broadcasting so receivers can fetch it right away.
								setCurrentPlaylist(playlist);
								broadcast.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcast);
							}
						}
						else
						{
							android.content.Intent broadcast = new android.content.Intent();
							broadcast.setAction("com.Garvalix.Maher.Al.Mueaqly.Audio86871.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcast.addCategory(android.content.Intent.CATEGORY_DEFAULT);
							// Carries the reason left by loadPlaylist, such as STALE or NOT_FOUND.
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
			else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86871.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// Requires a playlist kept in memory by an earlier LOAD or EXPAND of this class.
				Playlist src = getCurrentPlaylist();
				
				if (src != null)
				{
					String plid = src.getId();
					// All four extras must be valid string-array resource ids. getStringArray
					// throws for an id with no resource, including the default 0.
					int filesId = intent.getIntExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesId = intent.getIntExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descsId = intent.getIntExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int flagsId = intent.getIntExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME");
					// Requires SAVE_AFTER_EXPANDING. The filename is validated again in
					// savePlaylist.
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
					
					// Checked after build, so a late cancel still discards the expanded playlist.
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
							broadcast.setAction("com.Garvalix.Maher.Al.Mueaqly.Audio86871.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(android.content.Intent.CATEGORY_DEFAULT);
							// Replaces the in-memory source playlist with the expanded one before
							// the broadcast.
							setCurrentPlaylist(playlist);
							broadcast.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(broadcast);
						}
						
						// The save follows the broadcast and overwrites the EXPANDED status.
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
			else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86871.PlaylistManager.action.SAVE".equals(action))
			{
				// Set before the call so isSaving reports true for the whole save.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME");
				savePlaylist(getCurrentPlaylist(), filename);
			}
			else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86871.PlaylistManager.action.CANCEL".equals(action))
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

			if ("com.Garvalix.Maher.Al.Mueaqly.Audio86871.PlaylistManager.action.CANCEL".equals(action))
			{
				// Set on the main thread and read by the worker. It is not reset for the rest of
				// this instance's life.
				cancelRequested = true;
				
				if (fileHandler != null)
					fileHandler.state = CancelState.CANCELLED;
				
				if (expander != null)
					expander.cancel();
				
				stopSelf();
			}
		}
		
		// Passing the intent on queues CANCEL as well, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
} // End public class Audio86871_PlaylistManager extends IntentService
