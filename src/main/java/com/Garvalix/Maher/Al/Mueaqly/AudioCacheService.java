/*
 * Runs the audio cache as a service. It owns the in-memory map of URL entries, hands downloads to
 * FileDownloader, saves the map with AudioCacheSaver, reloads it with AudioCacheLoader, and
 * reports each step as an AudioCache broadcast. The three receivers registered in onCreate feed
 * those workers' replies back into the package-private fields for saving, loading, the pending
 * files and the cache itself. Switching files follows save-then-load: requestCacheLoad first saves
 * the file last loaded, and the saver receiver starts the queued load once that save ends.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService
extends Service
implements PendingTask
{
	/**
	 * Stored by setListener but not passed to the map, which gets its own listeners in onCreate
	 * and on each load.
	 */
	CacheListener listener;
	/**
	 * Name of the file the saver is writing. startSaver sets it together with saving and the saver
	 * receiver clears both, so a second save of the same name is skipped in the meantime.
	 */
	String savingFile;
	boolean saving;
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	/**
	 * Plays the same role for the loader: the loader receiver ignores replies whose FILENAME
	 * differs from it.
	 */
	String loadingFile;
	boolean loading;
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	/**
	 * File the loaded map came from and is written back to. It stays empty until a load succeeds,
	 * and while empty, requestCacheLoad loads directly.
	 */
	String pendingSaveFile;
	/**
	 * Load held back until the current save finishes; empty means none is waiting.
	 */
	String pendingLoadFile;
	/**
	 * Null after onDestroy, and the PendingTask methods below then return neutral values such as
	 * an empty item, "", false or CacheState.NONE.
	 */
	PendingTask cache;
	private final Handler handler;

	public AudioCacheService()
	{
		this.pendingSaveFile = "";
		this.pendingLoadFile = "";
		this.cache = new AudioCacheMap();
		this.handler = new Handler();
	}
	
	/**
	 * From API 33 a receiver must state its export flag. RECEIVER_NOT_EXPORTED keeps broadcasts
	 * from other apps out, while older versions take the plain registration.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			this.registerReceiver(receiver, filter);
	}
	
	private void startSaver(String filename)
	{
		if (filename == null || filename.length() <= 0)
			return;
		if (this.cache == null)
			return;
		// Skips a request for the file already being saved. A save for a different name still
		// starts even while one is running.
		if (filename.equals(this.savingFile))
			return;
		Intent intent = new Intent(this, AudioCacheSaver.class);
		// The whole map travels as a parcelable extra; the cast fails at run time if cache is not
		// an AudioCacheMap.
		intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.AUDIO_CACHE", (AudioCacheMap)this.cache);
		intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FILENAME", filename);
		// State is set before startService so the saver receiver can match the SAVED reply against
		// savingFile.
		this.saving = true;
		this.savingFile = filename;
		this.startService(intent);
	}	
	
	@Override
	public final CacheItem getItem(String url)
	{
		return this.cache != null ? this.cache.getItem(url) : CacheItem.empty();
	}
	
	@Override
	public final String getDirectory()
	{
		return this.cache != null ? this.cache.getDirectory() : "";
	}
	
	@Override
	public final void setListener(CacheListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public final void setProgress(String url, int progress)
	{
		if (this.cache != null)
			this.cache.setProgress(url, progress);
	}
	
	@Override
	public final void setProgressAndStatus(String url, int progress, CacheState state)
	{
		if (this.cache != null)
			this.cache.setProgressAndStatus(url, progress, state);
	}
	
	@Override
	public final void setStatus(String url, CacheState state)
	{
		if (this.cache != null)
			this.cache.setStatus(url, state);
	}
	
	@Override
	public final void setPath(String url, String path)
	{
		if (this.cache != null)
			this.cache.setPath(url, path);
	}
	
	/**
	 * Sent by the downloader receiver when a file finishes. TO_PATH is the downloader's path, and
	 * AUTOPLAY is echoed from its request.
	 */
	final void broadcastDownloaded(String file, String localpath, boolean autoplay)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.Garvalix.Maher.Al.Mueaqly.AudioCache.broadcast.DOWNLOADED");
		broadcastIntent.addCategory("android.intent.category.DEFAULT");
		broadcastIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI", file);
		broadcastIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.TO_PATH", localpath);
		broadcastIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.AUTOPLAY", autoplay);
		this.sendBroadcast(broadcastIntent);		
	}
	
	@Override
	public final void setComplete(String file, boolean complete)
	{
		if (this.cache != null)
			this.cache.setComplete(file, complete);
	}
	
	/**
	 * Returns true when the file is already on disk or a download was handed to FileDownloader. It
	 * returns false when there is no cache, the URL is empty, or there is no network.
	 */
	public final boolean download(String file, boolean overwrite, boolean autoplay)
	{
		boolean returnvalue;
		// The do/while(false) lets each failed check leave through break, so there is a single
		// return.
		do
		{
			returnvalue = false;
			if (this.cache == null)
				break;
			if (file == null || file.length() <= 0)
				break;
			// With overwrite true this check is skipped, so even a file already on disk is fetched
			// again.
			if (!overwrite && this.cache.isCached(file))
			{
				String localpath = this.cache.getFilePath(file);
				File audioFile = new File(localpath);
				// A cached entry whose file has since been removed fails this test. Control then
				// drops to the network check and the file is downloaded again.
				if (audioFile.exists())
				{
					this.cache.setStatus(file, CacheState.READY);
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.Garvalix.Maher.Al.Mueaqly.AudioCache.broadcast.ALREADY_IN_CACHE");
					broadcastIntent.addCategory("android.intent.category.DEFAULT");
					broadcastIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI", file);
					broadcastIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.TO_PATH", localpath);
					broadcastIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.AUTOPLAY", autoplay);
					this.sendBroadcast(broadcastIntent);
					returnvalue = true;
					break;
				}
			}
			// Network is checked only after the cache hit, so a file already on disk is still
			// reported while offline.
			if (!NetworkUtils.isAvailable())
				break;
			this.cache.setStatus(file, CacheState.QUEUED);
			// The cache directory is created first so the downloader can write to the path built
			// by createFilePath.
			new File(this.cache.getDirectory()).mkdirs();
			// The path is stored on the entry before the downloader starts, and TO_PATH is read
			// back from the entry.
			String localpath = this.cache.createFilePath(file);
			this.cache.setPath(file, localpath);
			Intent intent = new Intent(this, FileDownloader.class);
			intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI", file);
			intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.TO_PATH", this.cache.getFilePath(file));
			// Asks for audio and hands text/html to the downloader as an unacceptable type.
			intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.ACCEPT_HEADER", "audio/*");
			intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.AUTOPLAY", autoplay);
			intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.OVERWRITE", false);
			ArrayList<String> badtypes = new ArrayList<>();
			badtypes.add("text/html");
			intent.putStringArrayListExtra("com.Garvalix.Maher.Al.Mueaqly.extra.UNACCEPTABLE_MIME_TYPES", badtypes);
			this.startService(intent);
			returnvalue = true;			
		}
		while (false);
		return returnvalue;		
	}
	
	/**
	 * broadcastError, broadcastErrorMessage and broadcastFileError all share the ERROR action.
	 * Listeners tell them apart by whether FILE is empty and whether ERROR_MESSAGE is present.
	 */
	final void broadcastError()
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.Garvalix.Maher.Al.Mueaqly.AudioCache.broadcast.ERROR");
		broadcastIntent.addCategory("android.intent.category.DEFAULT");
		broadcastIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FILE", "");
		this.sendBroadcast(broadcastIntent);
	}	
	
	/**
	 * STATUS carries the enum constant's name, for example "DOWNLOADING", so a listener can
	 * rebuild it with CacheState.valueOf.
	 */
	final void broadcastStatusChange(String url, CacheState state)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.Garvalix.Maher.Al.Mueaqly.AudioCache.broadcast.STATUS_CHANGE");
		broadcastIntent.addCategory("android.intent.category.DEFAULT");
		broadcastIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.STATUS", state.name());
		broadcastIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FILE", url);
		this.sendBroadcast(broadcastIntent);		
	}
	
	final void broadcastDownloading(String file, String localpath)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.Garvalix.Maher.Al.Mueaqly.AudioCache.broadcast.DOWNLOADING");
		broadcastIntent.addCategory("android.intent.category.DEFAULT");
		broadcastIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI", file);
		broadcastIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.TO_PATH", localpath);
		this.sendBroadcast(broadcastIntent);		
	}
	
	@Override
	public final boolean contains(String url)
	{
		return this.cache != null ? this.cache.contains(url) : false;
	}
	
	final void broadcastDeleted(String file, String localpath)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.Garvalix.Maher.Al.Mueaqly.AudioCache.broadcast.DELETED");
		broadcastIntent.addCategory("android.intent.category.DEFAULT");
		broadcastIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI", file);
		broadcastIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.TO_PATH", localpath);
		this.sendBroadcast(broadcastIntent);		
	}	
	
	@Override
	public final boolean isCached(String url)
	{
		return this.cache != null ? this.cache.isCached(url) : false;
	}

	@Override
	public final CacheState getStatus(String url)
	{
		return this.cache != null ? this.cache.getStatus(url) : CacheState.NONE;
	}	
	
	final void broadcastErrorMessage(String file, String errormessage)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.Garvalix.Maher.Al.Mueaqly.AudioCache.broadcast.ERROR");
		broadcastIntent.addCategory("android.intent.category.DEFAULT");
		broadcastIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.ERROR_MESSAGE", errormessage);
		broadcastIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FILE", file);
		this.sendBroadcast(broadcastIntent);
	}	
	
	@Override
	public final String getFilePath(String url)
	{
		return this.cache != null ? this.cache.getFilePath(url) : "";
	}	
	
	@Override
	public final String getFileName(String url)
	{
		return this.cache != null ? this.cache.getFileName(url) : "";
	}	
	
	@Override
	public final String createFilePath(String url)
	{
		return this.cache != null ? this.cache.createFilePath(url) : "";
	}
	
	
	/**
	 * Ignores an empty name, a missing cache and the file already being loaded. A different name
	 * starts another loader and replaces loadingFile, after which replies for the first file are
	 * ignored.
	 */
	final void startLoader(String filename)
	{
		if (filename == null || filename.length() <= 0)
			return;
		if (this.cache == null)
			return;
		if (filename.equals(this.loadingFile))
			return;
		Intent intent = new Intent(this, AudioCacheLoader.class);
		intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FILENAME", filename);
		this.loading = true;
		this.loadingFile = filename;
		this.startService(intent);
		// Clears the queued load when it is the file now starting, so the saver receiver does not
		// start it a second time.
		if (filename.equals(this.pendingLoadFile))
			this.pendingLoadFile = "";
	}	
	
	// A different cache file is only loaded after the current one has been saved.
	public final void requestCacheLoad(String filename)
	{
		// For example, with pendingSaveFile "a.dat", requesting "b.dat" queues "b.dat" and saves
		// "a.dat". Requesting "a.dat" only drops any queued load, since that file is already in
		// memory. With pendingSaveFile empty the loader starts at once, and a null or empty name
		// does nothing.
		if (filename != null && filename.length() > 0)
		{
			if (this.pendingSaveFile != null && this.pendingSaveFile.length() != 0)
			{
				if (!filename.equals(this.pendingSaveFile))
				{
					this.pendingLoadFile = filename;
					this.startSaver(this.pendingSaveFile);
				}
				else
					this.pendingLoadFile = "";
			}
			else
				this.startLoader(filename);
		}
	}
	
	public final void cancelDownload(String url)
	{
		if (this.cache == null)
			return;
		if (url == null || url.length() <= 0)
			return;
		CacheState status = this.cache.getStatus(url);
		// Only a DOWNLOADING entry gets a CANCEL request; QUEUED and other states are left alone.
		// The CANCELLED status is set later by the downloader receiver if the downloader reports
		// it.
		if (status != CacheState.QUEUED && status == CacheState.DOWNLOADING)
		{
			Intent intent = new Intent("com.Garvalix.Maher.Al.Mueaqly.FileDownloader.action.CANCEL", null, this.getApplicationContext(), FileDownloader.class);
			intent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI", url);
			this.startService(intent);	
		}
	}
	
	/**
	 * Returns false without a cache, an empty url, network, or a cached entry. Otherwise it
	 * returns true, even when the entry has no path or its file is already gone. The file itself
	 * is removed on a FileDeleteTask, and DeleteCallback receives the result.
	 */
	public final boolean deleteAudio(String url)
	{
		boolean returnvalue;
		do
		{
			returnvalue = false;
			if (this.cache == null)
				break;
			if (url == null || url.length() <= 0)
				break;
			if (!NetworkUtils.isAvailable())
				break;
			if (!this.cache.isCached(url))
				break;
			String localpath = this.cache.getFilePath(url);
			returnvalue = true;
			if (localpath == null || localpath.length() <= 0)
				break;
			File file = new File(localpath);
			if (file.exists())
			{
				FileDeleteTask deltask = new FileDeleteTask(new AudioCacheService$DeleteCallback(this, url, localpath));
				deltask.execute(new String[]{localpath});
			}
			else
			{
				// A missing file is reconciled at once: the entry is marked incomplete and READY
				// without a FileDeleteTask.
				this.cache.setComplete(url, false);
				this.cache.setStatus(url, CacheState.READY);
			}
		}
		while (false);
		return returnvalue;		
	}	
	
	final void broadcastSaved(String filename)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.Garvalix.Maher.Al.Mueaqly.AudioCache.broadcast.SAVED");
		broadcastIntent.addCategory("android.intent.category.DEFAULT");
		broadcastIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FILENAME", filename);
		this.sendBroadcast(broadcastIntent);
	}
	
	final void broadcastLoaded(String filename)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.Garvalix.Maher.Al.Mueaqly.AudioCache.broadcast.LOADED");
		broadcastIntent.addCategory("android.intent.category.DEFAULT");
		broadcastIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FILENAME", filename);
		this.sendBroadcast(broadcastIntent);
	}
	
	final void broadcastCancelled(String filename)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.Garvalix.Maher.Al.Mueaqly.AudioCache.broadcast.CANCELLED");
		broadcastIntent.addCategory("android.intent.category.DEFAULT");
		broadcastIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FILENAME", filename);
		this.sendBroadcast(broadcastIntent);
	}	
	
	final void broadcastFileError(String filename)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.Garvalix.Maher.Al.Mueaqly.AudioCache.broadcast.ERROR");
		broadcastIntent.addCategory("android.intent.category.DEFAULT");
		broadcastIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FILE", filename);
		this.sendBroadcast(broadcastIntent);
	}
	

    @Override
    public IBinder onBind(Intent intent)
    {
		// A new ServiceBinder wrapping this service is returned on each bind.
		return new ServiceBinder(this);
    }
    
    @Override
    public boolean onUnbind(Intent intent)
    {
    	// Returning true asks Android to call onRebind when clients bind again after all have
    	// unbound.
    	return true;
    }
    
    @Override
    public void onCreate()
    {
    	// A cache left as AudioCacheMap.EMPTY is replaced, and the save listener is attached to
    	// the map in use.
    	if (this.cache == null || this.cache == AudioCacheMap.EMPTY)
    		this.cache = new AudioCacheMap();
    	this.cache.setListener(new CacheSaveListener(this));
    	// NetworkUtils is initialised here, before download or deleteAudio check availability.
    	NetworkUtils.init(this);
    	
        IntentFilter filter;
		// Each receiver is created and registered only when its field is null. Registering the
		// saver and loader receivers also resets their state to idle.
		if (this.downloaderReceiver == null)
		{
	        filter = new IntentFilter("com.Garvalix.Maher.Al.Mueaqly.FileDownloader.broadcast.DOWNLOADED");
	        filter.addAction("com.Garvalix.Maher.Al.Mueaqly.FileDownloader.broadcast.DOWNLOADING");
	        filter.addAction("com.Garvalix.Maher.Al.Mueaqly.FileDownloader.broadcast.CANCELLED");
	        filter.addAction("com.Garvalix.Maher.Al.Mueaqly.FileDownloader.broadcast.ERROR");
	        filter.addCategory("android.intent.category.DEFAULT");
	    	this.downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
	        if (this.downloaderReceiver != null)
	        	this.registerAppReceiver(this.downloaderReceiver, filter);	        
		}
		if (this.saverReceiver == null)
		{
	        filter = new IntentFilter("com.Garvalix.Maher.Al.Mueaqly.AudioCacheSaver.broadcast.SAVED");
	        filter.addAction("com.Garvalix.Maher.Al.Mueaqly.AudioCacheSaver.broadcast.CANCELLED");
	        filter.addAction("com.Garvalix.Maher.Al.Mueaqly.AudioCacheSaver.broadcast.ERROR");
	        filter.addCategory("android.intent.category.DEFAULT");
	    	this.saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
	        if (this.saverReceiver != null)
	        {
	        	this.registerAppReceiver(this.saverReceiver, filter);
	        	this.saving = false;
	        	this.savingFile = "";
	        }
		}
		if (this.loaderReceiver == null)
		{
	        filter = new IntentFilter("com.Garvalix.Maher.Al.Mueaqly.AudioCacheLoader.broadcast.LOADED");
	        filter.addAction("com.Garvalix.Maher.Al.Mueaqly.AudioCacheLoader.broadcast.CANCELLED");
	        filter.addAction("com.Garvalix.Maher.Al.Mueaqly.AudioCacheLoader.broadcast.ERROR");
	        filter.addCategory("android.intent.category.DEFAULT");
	    	this.loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
	        if (this.loaderReceiver != null)
	        {
	        	this.registerAppReceiver(this.loaderReceiver, filter);
	        	this.loading = false;
	        	this.loadingFile = "";
	        }
		}        
    }

    @Override
    public void onDestroy()
    {
        // Receivers are unregistered first, so no late reply touches the cache after it is cleared
        // below.
        if (this.downloaderReceiver != null)
        {
	        this.unregisterReceiver(this.downloaderReceiver);
	        this.downloaderReceiver = null;
        }
        if (this.saverReceiver != null)
        {
	        this.unregisterReceiver(this.saverReceiver);
	        this.saverReceiver = null;
	    	this.saving = false;
	    	this.savingFile = "";
        }
        if (this.loaderReceiver != null)
        {
	        this.unregisterReceiver(this.loaderReceiver);
	        this.loaderReceiver = null;
	    	this.loading = false;
	    	this.loadingFile = "";
        }
        
        // The loaded map is saved back to its file before cache is set to null, because startSaver
        // returns at once without a cache. savingFile was just cleared, so its same-file check
        // cannot skip this save; with pendingSaveFile empty, nothing is saved.
        this.startSaver(this.pendingSaveFile);
        
        if (this.cache != null)
        	this.cache.setListener((CacheListener)null);
        this.cache = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid)
    {
    	// Every start intent must carry an action. SAVE_CACHE and LOAD_CACHE fall back to the
    	// default cache file name when FILENAME is missing or empty.
    	final String action = intent.getAction();
    	if (action.equals("com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.START"))
    	{
    		// nothing to do
    	}
    	else if (action.equals("com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.SAVE_CACHE"))
    	{
    		String filename = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FILENAME");
    		if (filename == null || filename.length() == 0)
    			filename = "com.Garvalix.Maher.Al.Mueaqly_cache.dat";
    		this.startSaver(filename);
    	}
    	else if (action.equals("com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.LOAD_CACHE"))
    	{
    		String filename = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FILENAME");
    		if (filename == null || filename.length() == 0)
    			filename = "com.Garvalix.Maher.Al.Mueaqly_cache.dat";
    		this.startLoader(filename);
    	}
    	else if (action.equals("com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.SET_ITEM"))
    	{
    		// nothing to do
    	}
    	else if (action.equals("com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.DOWNLOAD"))
    	{
    		String url = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI");
    		final boolean overwrite = intent.getBooleanExtra("com.Garvalix.Maher.Al.Mueaqly.extra.OVERWRITE", false);
    		final boolean autoplay = intent.getBooleanExtra("com.Garvalix.Maher.Al.Mueaqly.extra.AUTOPLAY", false);
    		// The return values of download and deleteAudio are not used here; outcomes reach
    		// clients only by broadcast.
    		this.download(url, overwrite, autoplay);
    	}
    	else if (action.equals("com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.DELETE"))
    	{
    		String audiofile = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI");
    		this.deleteAudio(audiofile);
    	}
    	
        // With START_NOT_STICKY, if the process is killed, Android does not restart the service
        // unless new start intents are pending.
        return START_NOT_STICKY;
    }
}
