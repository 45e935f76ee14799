/*
 * Connects the owner to the audio cache service. On connect it stores the service, marks it bound,
 * asks it to load the cache file and calls saveListPosition. On disconnect it clears both and
 * calls saveListPosition again.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection8 implements ServiceConnection {
    final Audio86879 owner;

    CacheServiceConnection8(final Audio86879 a) {
        owner = a;
    }

    @Override
    public final void onServiceConnected(final ComponentName cn,
                                         final IBinder binder) {
        // Throws ClassCastException unless the binder is a ServiceBinder holding an
        // AudioCacheService.
        owner.cacheService = (AudioCacheService) ((ServiceBinder) binder)
                .getService();
        owner.cacheServiceBound = true;

        owner.cacheService.requestCacheLoad("Audio86879_cache.dat");

        owner.saveListPosition();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName cn) {
        owner.cacheServiceBound = false;
        owner.cacheService = null;
        owner.saveListPosition();
    }
}
