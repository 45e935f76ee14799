package com.Garvalix.Maher.Al.Mueaqly;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Service connection for the cache service.
final class CacheServiceConnection implements ServiceConnection {

  private final Audio86872 activity;

  CacheServiceConnection(Audio86872 activity) {
    this.activity = activity;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    // The binder must wrap an AudioCacheService, or the cast throws.
    activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
    activity.serviceReady = true;

    // The cache file is loaded again on every connect.
    activity.audioCacheService.requestCacheLoad("Audio86872_cache.dat");
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    activity.serviceReady = false;
    // Cache state is cleared on disconnect, but the audioCacheService reference is kept.
    activity.adapterRef = null;
  }
}
