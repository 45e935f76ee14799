/*
 * Finishes a cache save started by AudioCacheService.startSaver and releases any load that
 * requestCacheLoad queued behind it. Only broadcasts that name the service's current savingFile
 * count. SAVED, CANCELLED and ERROR each rebroadcast the outcome, clear saving and savingFile, and
 * then start the loader for a non-empty pendingLoadFile.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver
extends BroadcastReceiver
{
	final AudioCacheService service;
	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service)
	{
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		if ("com.Garvalix.Maher.Al.Mueaqly.AudioCacheSaver.broadcast.SAVED".equals(action))
		{
			final String filename = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FILENAME");
			if (filename != null && filename.equals(this.service.savingFile))
			{
				this.service.broadcastSaved(filename);
		    	this.service.saving = false;
		    	this.service.savingFile = "";
				// The queued load runs whatever the save outcome, so a failed or cancelled save
				// never blocks switching files. For example, with pendingSaveFile "a.dat" and a
				// request for "b.dat", the SAVED broadcast for "a.dat" lands here and starts
				// loading "b.dat".
				if (this.service.pendingLoadFile != null && this.service.pendingLoadFile.length() > 0)
				{
					this.service.startLoader(this.service.pendingLoadFile);
					// startLoader already clears a pending name equal to its argument, but this
					// clear also covers the case where startLoader returned early.
					this.service.pendingLoadFile = "";
				}
			}
		}
		else if ("com.Garvalix.Maher.Al.Mueaqly.AudioCacheSaver.broadcast.CANCELLED".equals(action))
		{
			final String filename = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FILENAME");
			if (filename != null && filename.equals(this.service.savingFile))
			{
				this.service.broadcastCancelled(filename);
		    	this.service.saving = false;
		    	this.service.savingFile = "";
				if (this.service.pendingLoadFile != null && this.service.pendingLoadFile.length() > 0)
				{
					this.service.startLoader(this.service.pendingLoadFile);
					this.service.pendingLoadFile = "";
				}
			}
		}
		else if ("com.Garvalix.Maher.Al.Mueaqly.AudioCacheSaver.broadcast.ERROR".equals(action))
		{
			final String filename = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FILENAME");
			if (filename != null && filename.equals(this.service.savingFile))
			{
				this.service.broadcastError();	
		    	this.service.saving = false;
		    	this.service.savingFile = "";
				if (this.service.pendingLoadFile != null && this.service.pendingLoadFile.length() > 0)
				{
					this.service.startLoader(this.service.pendingLoadFile);
					this.service.pendingLoadFile = "";
				}
			}
		}
	}
}
