package com.Garvalix.Maher.Al.Mueaqly;

/**
 * Listener that the loader receiver sets on each map it receives, since a loaded map brings none:
 * like CacheSaveListener, each state change of an entry goes out as a STATUS_CHANGE broadcast and
 * to the listener given to the service, if any.
 */
final class CacheLoadListener
implements CacheListener
{
	final AudioCacheService$AudioCacheLoaderReceiver receiver;

	CacheLoadListener(AudioCacheService$AudioCacheLoaderReceiver receiver)
	{
		this.receiver = receiver;
	}

	@Override
	public void onStatusChanged(String url, CacheState state)
	{
		AudioCacheService service = this.receiver.service;
		service.broadcastStatusChange(url, state);
		if (service.listener != null)
			service.listener.onStatusChanged(url, state);
	}
}
