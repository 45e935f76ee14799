package com.Garvalix.Maher.Al.Mueaqly;

/**
 * Told by the cache map when the state of an entry changes to a different one.
 */
interface CacheListener
{
	void onStatusChanged(String url, CacheState state);
}
