/*
 * Broadcast receiver that holds an Audio86879 owner; onReceive reads that owner and makes no
 * change to it or to the screen.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86879$AudioCacheServiceReceiver
extends BroadcastReceiver {

   Audio86879 owner;

   @Override
   public void onReceive(Context context, Intent intent) {
      Audio86879 temp = this.owner;
   }
}
