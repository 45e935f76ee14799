/*
 * Binds Audio86865 to the cache service. On connect it stores the service, marks the cache
 * available and asks the service to load this screen's cache file. On disconnect it clears the
 * flag and the service reference.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheConnection implements ServiceConnection {
    final Audio86865 activity;

    AudioCacheConnection(Audio86865 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder that wraps an AudioCacheService; any other binder
        // throws ClassCastException.
        AudioCacheService svc = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheService = svc;
        activity.cacheAvailable = true;
        activity.cacheService.requestCacheLoad("Audio86865_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.cacheAvailable = false;
        activity.cacheService = null;
    }
}
