/*
 * Tracks the outcome of a cache load started by AudioCacheService.startLoader. It reacts to the
 * loader's LOADED, CANCELLED and ERROR broadcasts, but only when they name the file held in the
 * service's loadingFile, so replies for an earlier or different file are dropped. Each accepted
 * reply is rebroadcast under the matching AudioCache action and then clears the service's loading
 * and loadingFile.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver
extends BroadcastReceiver
{
	final AudioCacheService service;
	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service)
	{
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		if ("com.Garvalix.Maher.Al.Mueaqly.AudioCacheLoader.broadcast.LOADED".equals(action))
		{
			final String filename = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FILENAME");
			if (filename != null && filename.equals(this.service.loadingFile))
			{
				// The loaded file becomes the one the service writes back to, because
				// requestCacheLoad and onDestroy pass pendingSaveFile to the saver.
				this.service.pendingSaveFile = filename;
				// This replaces the whole in-memory map with the parcelled one. The listener
				// attached to the previous map stays on that old object, which is why a new
				// listener is set below.
				this.service.cache = (AudioCacheMap)intent.getParcelableExtra("com.Garvalix.Maher.Al.Mueaqly.extra.AUDIO_CACHE");
				// A queued request for this same file is now satisfied, so it is dropped.
				if (filename.equals(this.service.pendingLoadFile))
					this.service.pendingLoadFile = "";
				CacheLoadListener listener = new CacheLoadListener(this);
				this.service.cache.setListener(listener);
				this.service.broadcastLoaded(filename);
		    	this.service.loading = false;
		    	this.service.loadingFile = "";
			}
		}
		else if ("com.Garvalix.Maher.Al.Mueaqly.AudioCacheLoader.broadcast.CANCELLED".equals(action))
		{
			final String filename = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FILENAME");
			if (filename != null && filename.equals(this.service.loadingFile))
			{
				this.service.broadcastCancelled(filename);
		    	this.service.loading = false;
		    	this.service.loadingFile = "";
			}
		}
		else if ("com.Garvalix.Maher.Al.Mueaqly.AudioCacheLoader.broadcast.ERROR".equals(action))
		{
			final String filename = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FILENAME");
			if (filename != null && filename.equals(this.service.loadingFile))
			{
				this.service.broadcastError();
		    	this.service.loading = false;
		    	this.service.loadingFile = "";
			}
		}
	}
}
