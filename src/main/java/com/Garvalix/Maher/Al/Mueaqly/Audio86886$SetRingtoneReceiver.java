/*
 * Listens for the ringtone service's success and error broadcasts and takes no action on either;
 * the stored activity reference is never read.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86886$SetRingtoneReceiver extends BroadcastReceiver {
  
  /**
   * The activity registers this receiver in onStart and unregisters it in onStop.
   */
  public Audio86886$SetRingtoneReceiver(Audio86886 activity) {
    super();
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.RINGTONE_SET".equals(action)) {
      // Nothing to do once the ringtone is set.
    } else if ("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.ERROR".equals(action)) {
      // Errors are not reported here.
    }
  }
  
  final Audio86886 activity;
}
