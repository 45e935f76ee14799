/*
 * Receives RINGTONE_SET and ERROR from SetRingtoneService for Audio86883, which registers it in
 * onStart and unregisters it in onStop; neither branch acts on the broadcast.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver {
	final Audio86883 activity;
	
	public SetRingtoneReceiver(Audio86883 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.ERROR".equals(action)) {
        }
	}
}
