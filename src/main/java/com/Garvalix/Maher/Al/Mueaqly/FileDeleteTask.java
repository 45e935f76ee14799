package com.Garvalix.Maher.Al.Mueaqly;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given files off the main thread, then hands the callback true when none of them is
 * left (a file already gone counts as deleted).
 */
final class FileDeleteTask
extends AsyncTask<String, Void, Boolean>
{
	private final AudioCacheService$DeleteCallback callback;

	FileDeleteTask(AudioCacheService$DeleteCallback callback)
	{
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths)
	{
		boolean deleted = true;
		for (String path : paths)
		{
			File file = new File(path);
			if (!file.delete() && file.exists())
				deleted = false;
		}
		return deleted;
	}

	@Override
	protected void onPostExecute(Boolean deleted)
	{
		this.callback.onDeleted(deleted.booleanValue());
	}
}
