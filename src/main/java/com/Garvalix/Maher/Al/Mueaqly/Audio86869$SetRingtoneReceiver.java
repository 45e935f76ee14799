package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts. It is registered in the
 * activity's onStart and unregistered in onStop.
 */
public class Audio86869$SetRingtoneReceiver extends BroadcastReceiver {
	// The owner
	final Audio86869 activity;

	public Audio86869$SetRingtoneReceiver(Audio86869 activity) {
		this.activity = activity;
	}

    // Receive broadcast intents
	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent has an action
		String action = intent.getAction();
		// Handle broadcast messages from the ringtone service
		if ("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
