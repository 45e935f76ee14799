package com.Garvalix.Maher.Al.Mueaqly;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the cache service; the service reference and the pending-start flag live
 * on the activity.
 */
final class PrimaryCacheConnection implements ServiceConnection {
    final Audio86880 activity;
    
    PrimaryCacheConnection(Audio86880 audio86880) {
        super();
        activity = audio86880;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
        activity.pendingStart = true;
        // Each activity class loads its own cache file name, distinct from the Audio86881 one.
        activity.audioCacheService.requestCacheLoad("Audio86880_cache.dat");
        Audio86880.access$4600();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Cleared on disconnect, so pendingStart is true only while the cache service is bound.
        activity.pendingStart = false;
        Audio86880.access$7400(activity);
        Audio86880.access$4600();
    }
}
