package com.Garvalix.Maher.Al.Mueaqly;

/**
 * State of one audio cache entry. NONE is what an unknown URI reports. READY is the idle state of
 * an entry, QUEUED to DOWNLOADED (or CANCELLED, ERROR) follow a download, and the screens mark the
 * entry being played with PLAYING, STREAMING, PAUSED and STOPPED.
 */
enum CacheState
{
	NONE,
	READY,
	QUEUED,
	DOWNLOADING,
	DOWNLOADED,
	CANCELLED,
	ERROR,
	PLAYING,
	STREAMING,
	PAUSED,
	STOPPED
}
