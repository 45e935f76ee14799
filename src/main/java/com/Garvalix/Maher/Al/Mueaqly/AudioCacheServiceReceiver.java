/*
 * A broadcast receiver with an activity field whose onReceive ignores every intent.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio86883 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
