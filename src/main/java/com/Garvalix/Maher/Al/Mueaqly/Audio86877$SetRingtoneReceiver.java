/*
 * Listens, for the Audio86877 activity it is built with, for the ringtone service's RINGTONE_SET
 * and ERROR broadcasts; both branches are empty, so neither a result nor an error changes anything
 * on screen.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the SetRingtoneService's result broadcasts; no action is taken.
 */
public class Audio86877$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio86877 activity;

	public Audio86877$SetRingtoneReceiver(Audio86877 audioActivity) {
		super();
		activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.ERROR".equals(action)) {
		}
	}	// end onReceive()
}
