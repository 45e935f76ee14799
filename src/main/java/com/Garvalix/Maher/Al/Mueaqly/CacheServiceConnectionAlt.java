/*
 * Handles binding to the cache service. On connect it stores the service, sets listenerAttached
 * and asks the service to load a cache file named after this activity. On disconnect it clears the
 * flag and resets the activity's cache state.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection {
    final Audio86870 activity;

    CacheServiceConnectionAlt(Audio86870 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.listenerAttached = true;
        // The file name is specific to this activity, so other activities load separate cache
        // files.
        activity.audioCacheService.requestCacheLoad("Audio86870_cache.dat");
        Audio86870.getPlaylistId();
    }

    public final void onServiceDisconnected(ComponentName className) {
        activity.listenerAttached = false;
        Audio86870.resetCacheState(activity);
        Audio86870.getPlaylistId();
    }
}
