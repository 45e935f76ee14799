package com.Garvalix.Maher.Al.Mueaqly;

/**
 * Listener that AudioCacheService.onCreate sets on its first map, before any load: each state
 * change of an entry goes out as a STATUS_CHANGE broadcast and to the listener given to the
 * service, if any.
 */
final class CacheSaveListener
implements CacheListener
{
	final AudioCacheService service;

	CacheSaveListener(AudioCacheService service)
	{
		this.service = service;
	}

	@Override
	public void onStatusChanged(String url, CacheState state)
	{
		this.service.broadcastStatusChange(url, state);
		if (this.service.listener != null)
			this.service.listener.onStatusChanged(url, state);
	}
}
