/*
 * Listens for SetRingtoneService results for the activity, which registers it in onStart for the
 * RINGTONE_SET and ERROR actions and unregisters it in onStop.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the ringtone-set and error broadcasts from SetRingtoneService. Neither changes any
 * state.
 */
public class Audio86876$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio86876 activity;

	public Audio86876$SetRingtoneReceiver(Audio86876 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Calling equals on the constant string means a null action matches neither branch instead
		// of throwing.
		if ("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
