/*
 * Receiver holding an activity reference that this class itself never assigns.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86876$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * Package-private; no constructor here sets it, so it starts null.
	 */
	Audio86876 activity;

	/**
	 * Broadcasts reaching this receiver cause no action.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio86876 activity = this.activity;
	}
}
