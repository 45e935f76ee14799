/*
 * Receives broadcasts on behalf of the audio list activity and handles none of them, so delivery
 * changes nothing on screen.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86884$AudioCacheServiceReceiver extends BroadcastReceiver {		
	Audio86884 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling here.
	}		
}
