/*
 * Receiver whose onReceive ignores every broadcast; its activity field is not read in this class.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86867$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio86867 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
