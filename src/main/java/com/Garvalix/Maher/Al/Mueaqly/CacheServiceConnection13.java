/*
 * Stores the bound AudioCacheService on Audio86867, sets cacheBound and asks the service to load
 * this activity's cache file. On disconnect it clears cacheBound and runs access$7400. Both
 * callbacks then call access$4600. The binder cast requires the service to return a ServiceBinder.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection13 implements ServiceConnection {
    final /* synthetic */ Audio86867 activity;

    CacheServiceConnection13(Audio86867 audioPlaylistActivity) {
        this.activity = audioPlaylistActivity;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.cacheBound = true;
        this.activity.cacheService.requestCacheLoad("Audio86867_cache.dat");
        Audio86867.access$4600();
    }

    public final void onServiceDisconnected(ComponentName className) {
        this.activity.cacheBound = false;
        Audio86867.access$7400(this.activity);
        Audio86867.access$4600();
    }
}
