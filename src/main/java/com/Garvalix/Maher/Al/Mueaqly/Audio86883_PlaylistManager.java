/*
 * Handles playlist load, expand and save requests serially on the IntentService worker thread,
 * dispatching on the intent action and announcing each result with a broadcast that holds a
 * filename, playlist id or status. A successful load or expand replaces the static current
 * playlist, which later EXPAND and SAVE requests take as input, so one must be set first. Each
 * step records its status in a volatile field and in private shared preferences; the static query
 * methods read the preferences, so they work without a service instance. CANCEL is intercepted in
 * onStartCommand, which raises a flag and cancels the active handler or expander so the running
 * request finishes as cancelled.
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

public class Audio86883_PlaylistManager extends IntentService
{
	/**
	 * 24 * 3600 * 1000 = 86,400,000 ms, which fits in an int; it becomes a long when given as the
	 * getLongExtra default.
	 */
	private static final int DEFAULT_MAX_AGE = (24 * 3600 * 1000); // 24 hours
	
	/**
	 * Static, so it survives the service instance; replaced by a successful load or expand, or
	 * through setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Volatile, as are the other instance fields, because the main thread runs onStartCommand and
	 * onDestroy while the worker runs onHandleIntent; a fresh instance starts at UNKNOWN
	 * regardless of the stored value.
	 */
	private volatile PlaylistStatus status;
	
	private volatile PlaylistFileHandler playlistStore;

	private volatile PlaylistExpander playlistExpander;
	
	// Cancelled flag
	private volatile boolean cancelled;

	public Audio86883_PlaylistManager()
	{
		super( "Audio86883_PlaylistManager" );
		status = PlaylistStatus.UNKNOWN;
		playlistStore = null;
		playlistExpander = null;
		cancelled = false;
	}
	
	static Playlist getCurrentPlaylist() 
	{
		return currentPlaylist;
	}
	
	/**
	 * Yields a playlist only when the handler is neither cancelled nor failed and its timestamp is
	 * within maxAge of the time read before loading. A maxAge of zero or less skips the age test,
	 * and a timestamp in the future makes the age negative and STALE. Example: maxAge 86,400,000
	 * and a file 3 hours old gives age 10,800,000 and FRESH; 30 hours gives 108,000,000 and STALE.
	 */
	private Playlist loadPlaylist( String filename, long maxAge )
	{
		// Assigned to the field before load so CANCEL in onStartCommand, or onDestroy, can mark it
		// cancelled while it is still reading.
		playlistStore = new PlaylistFileHandler();
		Playlist playlist = null;
		if( playlistStore != null )
		{
			try
			{
				long now = System.currentTimeMillis();
				playlistStore.load( this, filename );
				boolean invalid = playlistStore.isCancelled();
				boolean deleted = playlistStore.isFailed();
				if( !invalid && !deleted )
				{
					long age = now - playlistStore.timestamp;
					if( maxAge <= 0 || ( ( age >= 0 && age <= maxAge ) ) )
					{
						playlist = playlistStore.getPlaylist( this );
						setStatus( PlaylistStatus.FRESH );
					} else {
						setStatus( PlaylistStatus.STALE );
					}
				} else if( deleted ) {
					setStatus( PlaylistStatus.ERROR_LOADING );
				}
			} catch( FileNotFoundException fnfe ) {
				setStatus( PlaylistStatus.NOT_FOUND );
			} catch( IOException ioe ) {
				ioe.printStackTrace();
				setStatus( PlaylistStatus.ERROR_LOADING );
			}
		}
		return playlist;
	}

	/**
	 * Gives UNKNOWN when nothing was stored yet; a stored name matching no PlaylistStatus constant
	 * makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus( ContextWrapper context )
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences( "com.Garvalix.Maher.Al.Mueaqly.Audio86883.PlaylistManager", Context.MODE_PRIVATE );
		if( prefs != null )
		{
			if( prefs.contains( "STATUS" ) )
			{
				String statusName = prefs.getString( "STATUS", PlaylistStatus.UNKNOWN.name() );
				status = PlaylistStatus.valueOf( statusName );
			}
		}
		return status;
	}
	
	static void setCurrentPlaylist( Playlist playlist ) 
	{
		currentPlaylist = playlist;
	}
	
	/**
	 * A null playlist, a null or empty filename, or an IOException all end in ERROR_SAVING and an
	 * error broadcast; only success returns early after PLAYLIST_SAVED.
	 */
	private void savePlaylist( Playlist playlist, String filename )
	{
		if( playlist != null && filename != null && !"".equals( filename ) )
		{
			// Needed here too because after an expand the status is EXPANDED when this runs.
			setStatus( PlaylistStatus.SAVING );
			playlistStore = new PlaylistFileHandler( playlist );
			if( playlistStore != null )
			{
				try
				{
					playlistStore.save( this, filename );
					setStatus( PlaylistStatus.SAVED );
					// Broadcast a completion message with an intent
					Intent completeIntent = new Intent();
					completeIntent.setAction( "com.Garvalix.Maher.Al.Mueaqly.Audio86883.PlaylistManager.broadcast.PLAYLIST_SAVED" );
					completeIntent.addCategory( Intent.CATEGORY_DEFAULT );
					// Add the filename as an extra
					completeIntent.putExtra( "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", filename );
					sendBroadcast( completeIntent );
					return;
				} catch( IOException ioe ) {
					ioe.printStackTrace();
				}
			}
		}
		setStatus( PlaylistStatus.ERROR_SAVING );
		broadcastError( filename, null );
	}
	
	/**
	 * commit writes synchronously, so a readStatus call made right after sees this name.
	 */
	private void setStatus( PlaylistStatus status )
	{
		this.status = status;
		SharedPreferences prefs = getSharedPreferences( "com.Garvalix.Maher.Al.Mueaqly.Audio86883.PlaylistManager", Context.MODE_PRIVATE );
		if( prefs != null )
		{
			SharedPreferences.Editor editor = prefs.edit();
			if( editor != null )
			{
				editor.putString( "STATUS", status.name() );
				editor.commit();
			}
		}
	}
	
	/**
	 * Sends the current status field, so callers set the failure status before calling; filename
	 * and id extras are included only when not null.
	 */
	private void broadcastError( String filename, String playlistId )
	{
		// Broadcast an error message with an intent
		Intent errorIntent = new Intent();
		errorIntent.setAction( "com.Garvalix.Maher.Al.Mueaqly.Audio86883.PlaylistManager.broadcast.ERROR" );
		errorIntent.addCategory( Intent.CATEGORY_DEFAULT );
		errorIntent.putExtra( "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.STATUS", status.name() );
		if( filename != null )
		{
			errorIntent.putExtra( "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", filename );
		}
		if( playlistId != null )
		{
			errorIntent.putExtra( "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.PLAYLIST_ID", playlistId );
		}
		sendBroadcast( errorIntent );
	}
	
	static boolean isExpanding( ContextWrapper context ) 
	{
		return ( readStatus( context ) == PlaylistStatus.EXPANDING );
	}
	
	static boolean isLoadingOrExpanding( ContextWrapper context ) 
	{
		PlaylistStatus status = readStatus( context );
		return ( status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING );
	}

	static boolean isSavingOrExpanding( ContextWrapper context ) 
	{
		PlaylistStatus status = readStatus( context );
		return ( status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING );
	}
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
	}
	
	@Override
	public void onDestroy() 
	{
		// A running save is allowed to complete; only a pending or running load is marked
		// cancelled on teardown.
		if( status != PlaylistStatus.SAVING && 
				playlistStore != null && ( playlistStore.isPending() || playlistStore.isRunning() ) )
		{
			playlistStore.state = CancelState.CANCELLED;
		}
		if( playlistExpander != null && ( playlistExpander.isPending() || playlistExpander.isRunning() ) )
		{
			playlistExpander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent( Intent intent ) 
	{
		Playlist expandedPlaylist = null;
		if( intent != null )
		{
			final String action = intent.getAction();
			if( "com.Garvalix.Maher.Al.Mueaqly.Audio86883.PlaylistManager.action.LOAD".equals( action ) )
			{
				setStatus( PlaylistStatus.LOADING );
				final String fileName = intent.getStringExtra( "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME" );
				// Absent the extra, the 24-hour default applies; 0 or a negative value turns off
				// the age check in loadPlaylist.
				final long maxAge = intent.getLongExtra( "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.MAX_AGE_MILLISECS", DEFAULT_MAX_AGE );
				if( fileName != null && !"".equals( fileName ) )
				{
					Playlist loadedPlaylist = loadPlaylist( fileName, maxAge );
					// playlistExpander can be left from an earlier EXPAND in this instance, so its
					// cancelled state also turns this load into CANCELLED_LOADING.
					if( cancelled || ( playlistStore != null && playlistStore.isCancelled() ) || 
							( playlistExpander != null && playlistExpander.isCancelled() ) )
					{
						setStatus( PlaylistStatus.CANCELLED_LOADING );
						broadcastError( fileName, null );
					} else {
						if( loadedPlaylist != null ) 
						{
							// Broadcast a completion message with an intent
							Intent completeIntent = new Intent();
							completeIntent.setAction( "com.Garvalix.Maher.Al.Mueaqly.Audio86883.PlaylistManager.broadcast.PLAYLIST_LOADED" );
							completeIntent.addCategory( Intent.CATEGORY_DEFAULT );
							// Add as the current playlist
							currentPlaylist = loadedPlaylist;
							completeIntent.putExtra( "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", fileName );
							sendBroadcast( completeIntent );
						} else {
							// Broadcast an error message with an intent
							Intent errorIntent = new Intent();
							errorIntent.setAction( "com.Garvalix.Maher.Al.Mueaqly.Audio86883.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
							errorIntent.addCategory( Intent.CATEGORY_DEFAULT );
							// The status is NOT_FOUND, STALE or ERROR_LOADING from loadPlaylist.
							errorIntent.putExtra( "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.STATUS", status.name() );
							errorIntent.putExtra( "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", fileName );
							sendBroadcast( errorIntent );
						}
					}
				} else {
					setStatus( PlaylistStatus.ERROR_LOADING );
					broadcastError( fileName, null );
				}
			} else if( "com.Garvalix.Maher.Al.Mueaqly.Audio86883.PlaylistManager.action.EXPAND".equals( action ) ) {
				// Expand playlist
				setStatus( PlaylistStatus.EXPANDING );
				// With no current playlist this ends as ERROR_EXPANDING, and the broadcast carries
				// neither id nor filename.
				Playlist playlist = currentPlaylist;
				String playlistId = null;
				if( playlist != null )
				{
					playlistId = playlist.getId();
					// Read the other intent extras
					int filesKey = intent.getIntExtra( "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILES_RES_ID", 0 );
					int titlesKey = intent.getIntExtra( "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TITLES_RES_ID", 0 );
					int descriptionsKey = intent.getIntExtra( "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0 );
					int trackTypesKey = intent.getIntExtra( "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0 );
					String fileName = intent.getStringExtra( "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME" );
					// A null filename is not equal to the empty string, so saving can still be
					// requested; savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpand = ( !"".equals( fileName ) && intent.getBooleanExtra( "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false ) );
					if( cancelled )
					{
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, playlist.getId() );
						return;
					} else if( playlist != null ) {
						Resources res = getResources();
						if( res != null )
						{
							playlistExpander = new PlaylistExpander( playlist.getId(), playlist.getTitle() );
							if( playlistExpander != null )
							{
								final String[] files = res.getStringArray( filesKey );
								final String[] titles = res.getStringArray( titlesKey );
								final String[] descriptions = res.getStringArray( descriptionsKey );
								final String[] trackTypes = res.getStringArray( trackTypesKey );
								expandedPlaylist = playlistExpander
								.setPlayOrder( playlist.getPlayOrder() )
								.setRepeatMode( playlist.getRepeatMode() )
								.addTracks( files, titles, descriptions, trackTypes )
								.build();
							}
						}
					}
					// Re-checked after build since CANCEL, on the main thread, can cancel the
					// expander while tracks are added.
					if( playlistExpander != null && playlistExpander.isCancelled() )
					{
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, playlistId );
					} else if( expandedPlaylist != null ) {
						setStatus( PlaylistStatus.EXPANDED );
						// Broadcast a completion message with an intent
						Intent completeIntent = new Intent();
						completeIntent.setAction( "com.Garvalix.Maher.Al.Mueaqly.Audio86883.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
						completeIntent.addCategory( Intent.CATEGORY_DEFAULT );
						// Add as the current playlist
						currentPlaylist = expandedPlaylist;
						completeIntent.putExtra( "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId() );
						sendBroadcast( completeIntent );
						// Optionally save
						if( saveAfterExpand )
						{
							// Runs after PLAYLIST_EXPANDED has been sent, so the status ends as
							// SAVED or ERROR_SAVING instead of EXPANDED.
							savePlaylist( expandedPlaylist, fileName );
						}
					} else {
						setStatus( PlaylistStatus.ERROR_EXPANDING );
						broadcastError( null, playlistId );
					}
				} else {
					setStatus( PlaylistStatus.ERROR_EXPANDING );
					broadcastError( null, null );
				}
			} else if( "com.Garvalix.Maher.Al.Mueaqly.Audio86883.PlaylistManager.action.SAVE".equals( action ) ) {
				// Save playlist
				setStatus( PlaylistStatus.SAVING );
				Playlist playlist = currentPlaylist;
				String fileName = intent.getStringExtra( "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME" );
				savePlaylist( playlist, fileName );
			} else if( "com.Garvalix.Maher.Al.Mueaqly.Audio86883.PlaylistManager.action.CANCEL".equals( action ) ) {
				// Cancel playlist
				// This is handled by onStartCommand()
			}
		}
	}
	
	/**
	 * Called on the main thread for every start request before queuing, which lets CANCEL reach a
	 * request already running in onHandleIntent. super is still called, so the CANCEL intent is
	 * queued as well and does nothing there.
	 */
	@Override
	public int onStartCommand( Intent intent, int flags, int startId ) 
	{
		if( intent != null )
		{
			final String action = intent.getAction();
			if( "com.Garvalix.Maher.Al.Mueaqly.Audio86883.PlaylistManager.action.CANCEL".equals( action ) )
			{
				cancelled = true;
				if( playlistStore != null )
				{
					playlistStore.state = CancelState.CANCELLED;
				}
				if( playlistExpander != null )
				{
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand( intent, flags, startId );
	}	
}
