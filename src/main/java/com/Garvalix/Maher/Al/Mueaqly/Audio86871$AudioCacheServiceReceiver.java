/*
 * Broadcast receiver holding an Audio86871 field; its onReceive takes no action for any intent it
 * is given.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86871$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio86871 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache service broadcasts need no handling here.
    }

}
