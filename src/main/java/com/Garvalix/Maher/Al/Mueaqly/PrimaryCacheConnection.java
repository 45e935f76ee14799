package com.Garvalix.Maher.Al.Mueaqly;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the cache service; the service reference and the bound flag live on the
 * activity.
 */
final class PrimaryCacheConnection implements ServiceConnection {
    final Audio86880 activity;
    
    PrimaryCacheConnection(Audio86880 audio86880) {
        super();
        activity = audio86880;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
        activity.cacheServiceBound = true;
        // Each activity class loads its own cache file name, distinct from the Audio86881 one.
        activity.audioCacheService.requestCacheLoad("Audio86880_cache.dat");
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Cleared on disconnect, so cacheServiceBound is true only while the cache service is
        // bound.
        activity.cacheServiceBound = false;
        activity.audioCacheService = null;
    }
}
