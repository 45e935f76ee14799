package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver tied to an owning Audio86869 through its activity field.
 */
public class Audio86869$AudioCacheServiceReceiver extends BroadcastReceiver {
	// The owner
	Audio86869 activity;

    // Receive broadcast intents
	@Override
	public void onReceive(Context context, Intent intent) {
		final Audio86869 activity = this.activity;
	}
}
