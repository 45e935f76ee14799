/*
 * ServiceConnection that saves the bound AudioCacheService on the Audio86884 activity, sets
 * bindingRequested and requests a load of that activity's cache file. Disconnecting clears only
 * the flag.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionTwo 
  implements ServiceConnection
{
  final Audio86884 activity;
  
  CacheServiceConnectionTwo(Audio86884 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    // Any binder other than a ServiceBinder wrapping an AudioCacheService throws
    // ClassCastException here.
    this.activity.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
    this.activity.bindingRequested = true;
    this.activity.audioCacheService.requestCacheLoad("Audio86884_cache.dat");
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    // audioCacheService keeps its reference; only bindingRequested is cleared.
    this.activity.bindingRequested = false;
  }
}
