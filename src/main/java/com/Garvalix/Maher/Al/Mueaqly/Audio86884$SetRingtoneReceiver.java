/*
 * Listens for the ringtone service's success and error broadcasts. The activity registers it in
 * onStart and unregisters it in onStop, and both outcomes are accepted without changing the
 * screen.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86884$SetRingtoneReceiver extends BroadcastReceiver {		
	final Audio86884 activity;

	public Audio86884$SetRingtoneReceiver(Audio86884 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Neither result of the ringtone service needs handling here.
		if ("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.ERROR".equals(action)) {
		}
	}		
}
