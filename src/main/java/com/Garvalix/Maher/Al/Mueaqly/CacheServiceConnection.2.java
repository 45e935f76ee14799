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
    activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
    activity.cacheServiceBound = true;

    // The cache file is loaded again on every connect.
    activity.cacheService.loadCache("Audio86872_cache.dat");

    Audio86872.getSavedPosition();
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    activity.cacheServiceBound = false;
    // Cache state is cleared on disconnect, but the cacheService reference is kept.
    Audio86872.clearCacheState(activity);

    Audio86872.getSavedPosition();
  }
}
