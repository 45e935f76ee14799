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
    this.activity.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
    this.activity.bindingRequested = true;
    // The file name matches this activity class, so its cache data is kept apart from other
    // activities.
    this.activity.audioCacheService.load("Audio86884_cache.dat");
    Audio86884.access$4600();
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    // audioCacheService keeps its reference; only bindingRequested is cleared before access$7400
    // runs.
    this.activity.bindingRequested = false;
    Audio86884.access$7400(this.activity);
    Audio86884.access$4600();
  }
}
