/*
 * Handles the same connect and disconnect for Audio86866, which loads a cache file under its own
 * name. On disconnect the service reference is cleared through Audio86866.clearCacheService
 * instead of a direct field write.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection implements ServiceConnection {
    final Audio86866 activity;

    AudioCacheServiceConnection(Audio86866 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder that wraps an AudioCacheService, or the cast throws
        // ClassCastException.
        AudioCacheService svc = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheService = svc;
        activity.cacheAvailable = true;
        // The load request goes through cacheService, so it has to come after the field is set.
        activity.cacheService.requestCacheLoad("Audio86866_cache.dat");
        Audio86866.getPlayOrder();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.cacheAvailable = false;
        Audio86866.clearCacheService(activity);
        Audio86866.getPlayOrder();
    }
}
