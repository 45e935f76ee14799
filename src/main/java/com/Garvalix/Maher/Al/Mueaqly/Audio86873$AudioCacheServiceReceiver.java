/*
 * Broadcast receiver that holds a reference to the owning playlist activity; onReceive only copies
 * that reference into a local and changes nothing.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86873$AudioCacheServiceReceiver extends BroadcastReceiver {
	// The owner
	Audio86873 activity;

    // Receive broadcast intents
	@Override
	public void onReceive(Context context, Intent intent) {
		final Audio86873 activity = this.activity;
	}
}
