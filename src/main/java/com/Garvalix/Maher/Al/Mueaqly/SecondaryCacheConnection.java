package com.Garvalix.Maher.Al.Mueaqly;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the cache service; the service reference and the pending-start flag live
 * on the activity.
 */
final class SecondaryCacheConnection implements ServiceConnection {
    final Audio86881 activity;
    
    SecondaryCacheConnection(Audio86881 audio86881) {
        super();
        activity = audio86881;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
        activity.pendingStart = true;
        // Each activity class loads its own cache file name, distinct from the Audio86880 one.
        activity.audioCacheService.requestCacheLoad("Audio86881_cache.dat");
        Audio86881.access$4600();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Cleared on disconnect, so pendingStart is true only while the cache service is bound.
        activity.pendingStart = false;
        Audio86881.access$7400(activity);
        Audio86881.access$4600();
    }
}
