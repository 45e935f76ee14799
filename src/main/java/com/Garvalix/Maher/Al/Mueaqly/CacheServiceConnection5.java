/*
 * Binds Audio86875 to the cache service: on connect it stores the AudioCacheService from the
 * ServiceBinder, sets cacheActive and asks the service to load "Audio86875_cache.dat"; on
 * disconnect it clears both fields.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {
    final Audio86875 activity;

    CacheServiceConnection5(Audio86875 audio) {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName component, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or the casts
        // throw ClassCastException.
        AudioCacheService cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheService = cacheService;
        activity.cacheActive = true;
        // The load is requested through activity.cacheService, so it must come after the
        // assignment above.
        activity.cacheService.requestCacheLoad("Audio86875_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName object) {
        activity.cacheActive = false;
        activity.cacheService = null;
    }
}
