/*
 * Stores the bound cache service on Audio86886, marks it ready and asks it to load
 * "Audio86886_cache.dat"; a disconnect clears the ready flag and the pending operation.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection10 implements ServiceConnection {

    CacheServiceConnection10(Audio86886 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.serviceReady = true;
        audio.audioCacheService.requestCacheLoad("Audio86886_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        audio.serviceReady = false;
        // audioCacheService keeps its old value after a disconnect; only serviceReady shows
        // callers that the service is gone.
        audio.pendingOperation = null;
    }

    final Audio86886 audio;
}
