package com.Garvalix.Maher.Al.Mueaqly;

/**
 * One entry of the audio cache: the local path of a URI's file, its download progress, its state
 * and whether the file is complete. Only AudioCacheMap changes the fields.
 */
final class CacheItem
{
	private static final CacheItem EMPTY = new CacheItem();

	String path = "";
	int progress;
	CacheState state = CacheState.NONE;
	boolean complete;

	/**
	 * The shared item returned for URIs that have no entry: no path, state NONE, not complete.
	 */
	static CacheItem empty()
	{
		return EMPTY;
	}

	boolean isComplete()
	{
		return this.complete;
	}

	CacheState getState()
	{
		return this.state;
	}
}
