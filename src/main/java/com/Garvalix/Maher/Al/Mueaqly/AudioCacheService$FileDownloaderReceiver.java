/*
 * Turns FileDownloader broadcasts into cache state and AudioCache broadcasts. For each event it
 * reads FROM_URI, ignores empty URIs and any URI the service's cache does not contain, then
 * records the new CacheState on that entry. DOWNLOADING and DOWNLOADED are rebroadcast with the
 * local path, ERROR is rebroadcast with or without a message, and CANCELLED only changes the
 * status. It reads service.cache directly, so it relies on that field being non-null while
 * registered; onCreate registers it, and onDestroy unregisters it before clearing the cache.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver
extends BroadcastReceiver
{
	final AudioCacheService service;

	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service)
	{
		this.service = service;
	}
	
	@Override
    public void onReceive(Context context, Intent intent)
	{
        final String action = intent.getAction();
        if ("com.Garvalix.Maher.Al.Mueaqly.FileDownloader.broadcast.DOWNLOADING".equals(action))
        {
        	String fromuri = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI");
        	if (fromuri != null && fromuri.length() > 0)
        	{
        		// Only URIs already in the cache are updated or announced. Events for any other
        		// URI are dropped without a broadcast.
        		if (this.service.cache.contains(fromuri))
        		{
        			String localpath = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.TO_PATH");
        			this.service.cache.setStatus(fromuri, CacheState.DOWNLOADING);
        			this.service.broadcastDownloading(fromuri, localpath);
        		}
        	}
        }

        if ("com.Garvalix.Maher.Al.Mueaqly.FileDownloader.broadcast.DOWNLOADED".equals(action))
        {
        	String fromuri = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI");
        	if (fromuri != null && fromuri.length() > 0)
        	{
        		if (this.service.cache.contains(fromuri))
        		{
        			String localpath = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.TO_PATH");
        			// The entry is marked complete before its status becomes DOWNLOADED.
        			// deleteAudio resets complete to false when the file turns out to be gone.
        			this.service.cache.setComplete(fromuri, true);
        			this.service.cache.setStatus(fromuri, CacheState.DOWNLOADED);
        			// AUTOPLAY defaults to false when the downloader omits it, and is passed on
        			// unchanged to listeners.
        			boolean autoplay = intent.getBooleanExtra("com.Garvalix.Maher.Al.Mueaqly.extra.AUTOPLAY", false);
        			this.service.broadcastDownloaded(fromuri, localpath, autoplay);
        		}
        	}
        }
        else if ("com.Garvalix.Maher.Al.Mueaqly.FileDownloader.broadcast.CANCELLED".equals(action))
        {
        	String fromuri = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI");
        	if (fromuri != null && fromuri.length() > 0)
        	{
        		if (this.service.cache.contains(fromuri))
        		{
        			// A cancelled download is recorded in the status only, so listeners get no
        			// AudioCache broadcast for it.
        			this.service.cache.setStatus(fromuri, CacheState.CANCELLED);
        		}
        	}
        }
        else if ("com.Garvalix.Maher.Al.Mueaqly.FileDownloader.broadcast.ERROR".equals(action))
        {
        	String fromuri = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI");
        	if (fromuri != null && fromuri.length() > 0)
        	{
        		if (this.service.cache.contains(fromuri))
        		{
        			this.service.cache.setStatus(fromuri, CacheState.ERROR);
        			// When a message is present, the ERROR broadcast carries it with the file. Without
        			// one, a plain ERROR goes out with an empty FILE.
        			String errormessage = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.ERROR_MESSAGE");
        			if (errormessage != null && errormessage.length() > 0)
        				this.service.broadcastErrorMessage(fromuri, errormessage);
        			else
        				this.service.broadcastError();
        		}
        	}
        }
    }
}
