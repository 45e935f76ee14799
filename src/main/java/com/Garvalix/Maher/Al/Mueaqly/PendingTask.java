package com.Garvalix.Maher.Al.Mueaqly;

/**
 * The audio cache as AudioCacheMap holds it and AudioCacheService passes it on: one entry per URI
 * with the local path of its file, progress, state and a complete flag. The setters create the
 * entry when the URI has none; the getters report an unknown URI as empty, "" or NONE.
 */
interface PendingTask
{
	/**
	 * The entry of the URI, or CacheItem.empty() when it has none.
	 */
	CacheItem getItem(String url);

	/**
	 * Folder where downloaded files are stored.
	 */
	String getDirectory();

	/**
	 * Listener told of state changes; null removes it.
	 */
	void setListener(CacheListener listener);

	void setProgress(String url, int progress);

	void setProgressAndStatus(String url, int progress, CacheState state);

	void setStatus(String url, CacheState state);

	void setPath(String url, String path);

	void setComplete(String url, boolean complete);

	/**
	 * True when the URI has an entry, whatever its state.
	 */
	boolean contains(String url);

	/**
	 * True when the URI has an entry whose file is complete.
	 */
	boolean isCached(String url);

	CacheState getStatus(String url);

	/**
	 * Local path stored for the URI, "" when none.
	 */
	String getFilePath(String url);

	/**
	 * Name part of the local path stored for the URI, "" when none.
	 */
	String getFileName(String url);

	/**
	 * A new path in getDirectory() for the URI's file, named after the URI, that no file takes
	 * yet. It is not stored; setPath does that.
	 */
	String createFilePath(String url);
}
