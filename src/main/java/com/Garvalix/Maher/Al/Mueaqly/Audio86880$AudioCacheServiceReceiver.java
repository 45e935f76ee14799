/*
 * Broadcast receiver that holds an Audio86880 reference; its onReceive has an empty body, so every
 * intent it receives is dropped.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86880$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio86880 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
