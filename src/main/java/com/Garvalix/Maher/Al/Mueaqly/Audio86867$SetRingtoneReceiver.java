/*
 * Audio86867 creates one in onStart and unregisters it in onStop, so setAsRingtone results only
 * reach this receiver while the activity is started.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for ringtone-set and error broadcasts from SetRingtoneService. Both branches take no
 * action.
 */
public class Audio86867$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio86867 activity;
	
	public Audio86867$SetRingtoneReceiver(Audio86867 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Comparing from the constant side means an intent without an action matches neither
        // branch instead of throwing.
        if ("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.ERROR".equals(action)) {
        }
	}
}
