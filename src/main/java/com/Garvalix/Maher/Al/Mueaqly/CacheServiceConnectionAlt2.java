/*
 * Does for Audio86877 the same binding work as CacheServiceConnection6. It stores the cache
 * service, sets cacheActive and requests a cache load on connect, and clears cacheActive on
 * disconnect.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt2 implements ServiceConnection {
    final Audio86877 activity;

    CacheServiceConnectionAlt2(Audio86877 act) {
        this.activity = act;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.cacheActive = true;

        // Loads from Audio86877_cache.dat, a different file from the one CacheServiceConnection6
        // passes for Audio86876.
        this.activity.cacheService.requestCacheLoad("Audio86877_cache.dat");
        Audio86877.access$4600();
    }

    public final void onServiceDisconnected(ComponentName className) {
        // The cacheService reference survives disconnection, so cacheActive rather than a null
        // check reflects whether it is bound.
        this.activity.cacheActive = false;
        Audio86877.access$7400(this.activity);
        Audio86877.access$4600();
    }
}
