/*
 * A broadcast receiver that holds a reference to the player activity; its onReceive copies that
 * reference into a local and changes no state.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86887$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio86887 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio86887 audioActivity = activity;
	}
}
