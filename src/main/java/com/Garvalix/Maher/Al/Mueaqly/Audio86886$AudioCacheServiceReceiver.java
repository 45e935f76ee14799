/*
 * Receives audio cache broadcasts and does nothing with them; onReceive never reads the activity
 * field.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86886$AudioCacheServiceReceiver extends BroadcastReceiver {
  
  @Override
  public void onReceive(Context context, Intent intent) {
    // Cache broadcasts need no handling here.
  }

  Audio86886 activity;
}
