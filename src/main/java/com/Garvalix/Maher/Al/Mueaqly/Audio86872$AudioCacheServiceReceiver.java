/*
 * A broadcast receiver that holds an Audio86872 field; onReceive only copies that field into a
 * local and changes no state.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86872$AudioCacheServiceReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        Audio86872 audio = activity;
    }

    Audio86872 activity;
}
