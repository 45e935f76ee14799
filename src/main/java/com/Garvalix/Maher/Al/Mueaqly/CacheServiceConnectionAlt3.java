/*
 * Binds Audio86888 to the cache service, storing it, setting serviceRunning and requesting a load
 * of that activity's own cache file. On disconnect serviceRunning is cleared and an Audio86888
 * helper runs instead of the field being nulled here.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt3 implements ServiceConnection {
    final Audio86888 audio;

    CacheServiceConnectionAlt3(Audio86888 activity) {
        audio = activity;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.serviceRunning = true;
        audio.audioCacheService.requestCacheLoad("Audio86888_cache.dat");
        audio.getListOffset();
    }

    public final void onServiceDisconnected(ComponentName className) {
        audio.serviceRunning = false;
        Audio86888.access$7400(audio);
        audio.getListOffset();
    }
}
