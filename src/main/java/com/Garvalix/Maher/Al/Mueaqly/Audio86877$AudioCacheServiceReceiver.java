package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds an activity field but ignores every broadcast it receives.
 */
public class Audio86877$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio86877 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache service broadcasts need no handling here.
	} // end onReceive()

}
