package com.Garvalix.Maher.Al.Mueaqly;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the cache service; the service reference and the connected flag live on
 * the activity.
 */
final class CacheServiceConnection3 implements ServiceConnection {
    final Audio86871 activity;
    
    CacheServiceConnection3(Audio86871 audio86871) {
        super();
        activity = audio86871;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
        activity.audioCacheServiceConnected = true;
        // Each activity class loads its own cache file name, distinct from the Audio86880 one.
        activity.audioCacheService.requestCacheLoad("Audio86871_cache.dat");
        Audio86871.access$4600();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Cleared on disconnect, so audioCacheServiceConnected is true only while the cache
        // service is bound.
        activity.audioCacheServiceConnected = false;
        Audio86871.access$7400(activity);
        Audio86871.access$4600();
    }
}
