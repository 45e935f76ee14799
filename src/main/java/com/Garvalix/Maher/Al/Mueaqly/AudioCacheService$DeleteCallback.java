package com.Garvalix.Maher.Al.Mueaqly;

/**
 * Takes the outcome of the FileDeleteTask that AudioCacheService.deleteAudio starts. When the file
 * is gone, the entry is reset the way deleteAudio resets it for a file already missing (incomplete,
 * READY) and DELETED goes out; otherwise an ERROR broadcast carries a message. The service's own
 * setters are used, so a service destroyed meanwhile is left alone.
 */
final class AudioCacheService$DeleteCallback
{
	final AudioCacheService service;
	final String url;
	final String localPath;

	AudioCacheService$DeleteCallback(AudioCacheService service, String url, String localPath)
	{
		this.service = service;
		this.url = url;
		this.localPath = localPath;
	}

	void onDeleted(boolean deleted)
	{
		if (deleted)
		{
			this.service.setComplete(this.url, false);
			this.service.setStatus(this.url, CacheState.READY);
			this.service.broadcastDeleted(this.url, this.localPath);
		}
		else
			this.service.broadcastErrorMessage(this.url, "Could not delete " + this.localPath);
	}
}
