package com.Garvalix.Maher.Al.Mueaqly;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map to the app file named by FILENAME and broadcasts SAVED, or ERROR when
 * the map or name is missing or the write fails, or CANCELLED when the service was stopped before
 * writing; all carry FILENAME. The bytes go to a ".tmp" file that then replaces the old one, so a
 * failed write leaves the previous map readable.
 */
public class AudioCacheSaver
extends IntentService
{
	/**
	 * Set when the service is stopped; a save not yet written then ends CANCELLED.
	 */
	private volatile boolean cancelled;

	public AudioCacheSaver()
	{
		super("AudioCacheSaver");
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
		AudioCacheMap map = (AudioCacheMap)intent.getParcelableExtra("com.Garvalix.Maher.Al.Mueaqly.extra.AUDIO_CACHE");
		String action = "com.Garvalix.Maher.Al.Mueaqly.AudioCacheSaver.broadcast.ERROR";
		if (this.cancelled)
			action = "com.Garvalix.Maher.Al.Mueaqly.AudioCacheSaver.broadcast.CANCELLED";
		else if (map != null)
		{
			try
			{
				File file = this.getFileStreamPath(filename);
				File temp = new File(file.getPath() + ".tmp");
				try (FileOutputStream out = new FileOutputStream(temp))
				{
					out.write(map.toBytes());
					out.getFD().sync();
				}
				if (!temp.renameTo(file))
					throw new IOException("Cannot rename " + temp + " to " + file);
				action = "com.Garvalix.Maher.Al.Mueaqly.AudioCacheSaver.broadcast.SAVED";
			}
			catch (IOException | RuntimeException e)
			{
				e.printStackTrace();
			}
		}
		Intent broadcast = new Intent(action);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.setPackage(this.getPackageName());
		broadcast.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FILENAME", filename);
		this.sendBroadcast(broadcast);
	}
}
