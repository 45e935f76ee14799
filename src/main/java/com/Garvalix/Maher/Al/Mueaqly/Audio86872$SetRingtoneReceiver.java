/*
 * Receives the ringtone service's result broadcasts for the owning Audio86872. The RINGTONE_SET
 * and ERROR branches are both empty, so no broadcast changes the activity or shows anything.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86872$SetRingtoneReceiver extends BroadcastReceiver {
    public Audio86872$SetRingtoneReceiver(Audio86872 activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.ERROR".equals(action)) {
        }
    }

    final Audio86872 activity;
}
