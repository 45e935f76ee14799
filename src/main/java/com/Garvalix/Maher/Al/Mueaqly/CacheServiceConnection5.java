package com.Garvalix.Maher.Al.Mueaqly;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {
    final AudioActivityV2 activity;

    CacheServiceConnection5(AudioActivityV2 audio) {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName component, IBinder service) {
        AudioCacheService cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheService = cacheService;
        activity.cacheActive = true;
        activity.cacheService.requestCacheLoad("Audio86875_cache.dat");
        AudioActivityV2.access$4600();
    }

    @Override
    public final void onServiceDisconnected(ComponentName object) {
        activity.cacheActive = false;
        AudioActivityV2.access$7400(activity);
        AudioActivityV2.access$4600();
    }
}
