package com.Garvalix.Maher.Al.Mueaqly;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the cache map from the app file named by FILENAME and broadcasts LOADED with FILENAME and
 * the map as AUDIO_CACHE. A file that does not exist yet loads as an empty map, so that the
 * service records the name and saves to it later. An unreadable file gives ERROR, and a service
 * stopped during the read gives CANCELLED, both with FILENAME.
 */
public class AudioCacheLoader
extends IntentService
{
	/**
	 * Set when the service is stopped; the read running on the worker thread then ends CANCELLED.
	 */
	private volatile boolean cancelled;

	public AudioCacheLoader()
	{
		super("AudioCacheLoader");
	}

	@Override
	public void onDestroy()
	{
		this.cancelled = true;
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent == null)
			return;
		final String filename = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FILENAME");
		AudioCacheMap map = null;
		try
		{
			File file = this.getFileStreamPath(filename);
			if (file.exists())
			{
				byte[] data = new byte[(int)file.length()];
				try (DataInputStream in = new DataInputStream(new FileInputStream(file)))
				{
					in.readFully(data);
				}
				map = AudioCacheMap.fromBytes(data);
			}
			else
				map = new AudioCacheMap();
		}
		catch (IOException | RuntimeException e)
		{
			// A missing name, a name with a path separator or a damaged file: map stays null.
			e.printStackTrace();
		}
		Intent broadcast = new Intent();
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.setPackage(this.getPackageName());
		broadcast.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FILENAME", filename);
		if (this.cancelled)
			broadcast.setAction("com.Garvalix.Maher.Al.Mueaqly.AudioCacheLoader.broadcast.CANCELLED");
		else if (map == null)
			broadcast.setAction("com.Garvalix.Maher.Al.Mueaqly.AudioCacheLoader.broadcast.ERROR");
		else
		{
			broadcast.setAction("com.Garvalix.Maher.Al.Mueaqly.AudioCacheLoader.broadcast.LOADED");
			broadcast.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.AUDIO_CACHE", map);
		}
		this.sendBroadcast(broadcast);
	}
}
