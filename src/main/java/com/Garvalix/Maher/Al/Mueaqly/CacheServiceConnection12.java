/*
 * Binds Audio86887 to its cache service: on connect it stores the service, sets serviceRunning and
 * asks the service to load this activity's cache file. On disconnect it clears both, so later null
 * checks on audioCacheService see the loss.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection12 implements ServiceConnection {
    final Audio86887 audio;

    CacheServiceConnection12(Audio86887 activity) {
        audio = activity;
    }

 public final void onServiceConnected(ComponentName className, IBinder service) {
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.serviceRunning = true;
        audio.audioCacheService.requestCacheLoad("Audio86887_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName className) {
        audio.serviceRunning = false;
        audio.audioCacheService = null;
    }
}
