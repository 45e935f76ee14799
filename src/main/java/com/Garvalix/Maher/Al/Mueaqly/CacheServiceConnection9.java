/*
 * ServiceConnection that stores the bound AudioCacheService on the activity, sets cacheBound and
 * asks the service to load the cache file named for Audio86883. On disconnect it clears cacheBound
 * and playlistAdapter.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9 
  implements ServiceConnection
{
  final Audio86883 activity;
  
  CacheServiceConnection9(Audio86883 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    // The binder must be a ServiceBinder wrapping an AudioCacheService; anything else throws
    // ClassCastException.
    this.activity.cacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
    this.activity.cacheBound = true;
    this.activity.cacheService.requestCacheLoad("Audio86883_cache.dat");
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    // cacheService keeps its reference; cacheBound and the pending task are cleared.
    this.activity.cacheBound = false;
    this.activity.playlistAdapter = null;
  }
}
