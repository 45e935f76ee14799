/*
 * Receives SetRingtoneService's result broadcasts for Audio86880, telling ringtone-set and error
 * actions apart, but neither branch changes anything on the screen.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86880$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio86880 activity;
	
	public Audio86880$SetRingtoneReceiver(Audio86880 ctx) {
		activity = ctx;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.RINGTONE_SET".equals(action)) {

        } else if ("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.ERROR".equals(action)) {
        	
        }
    }
}
