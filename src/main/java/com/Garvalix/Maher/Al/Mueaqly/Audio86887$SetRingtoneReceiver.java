package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SetRingtoneService results. Both the success and error broadcasts arrive here, and
 * neither changes the activity.
 */
public class Audio86887$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio86887 activity;

	public Audio86887$SetRingtoneReceiver(Audio86887 audioActivity) {
		activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// the sound was set; nothing to update
		} else if ("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.ERROR".equals(action)) {
			// setting the sound failed; nothing to update
		}
	}
}
