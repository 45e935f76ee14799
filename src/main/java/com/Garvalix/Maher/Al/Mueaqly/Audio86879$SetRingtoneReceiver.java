/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for an Audio86879 screen;
 * onReceive compares the action with both names and changes nothing on the screen.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86879$SetRingtoneReceiver
extends BroadcastReceiver {
   final Audio86879 owner;

/**
 * Keeps the activity that registers this receiver.
 */
public Audio86879$SetRingtoneReceiver(Audio86879 activity) {
      this.owner = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (!"com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.RINGTONE_SET".equals(action)) {
         "com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.ERROR".equals(action);
      }
   }
}
