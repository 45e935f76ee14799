/*
 * Tracks the Audio86873 player's binding to the cache service. Connecting stores the service,
 * enables caching and asks it to load the Audio86873 cache file. Disconnecting disables caching
 * and drops the reference.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection
{
    private final Audio86873 player;

    CacheServiceConnection4(final Audio86873 player)
    {
        this.player = player;
    }

    public final void onServiceConnected(final ComponentName componentname,
            final IBinder ibinder)
    {
        player.audioCacheService = (AudioCacheService)((ServiceBinder) ibinder).getService();
        player.cacheEnabled = true;
        player.audioCacheService.requestCacheLoad("Audio86873_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        player.cacheEnabled = false;
        // With the reference nulled, checks such as CacheRefreshTask2's audioCacheService test
        // skip cache work.
        player.audioCacheService = null;
    }
}
