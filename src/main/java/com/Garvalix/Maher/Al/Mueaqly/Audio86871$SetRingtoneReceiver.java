/*
 * Receiver for the ringtone service's RINGTONE_SET and ERROR broadcasts, registered in onStart and
 * unregistered in onStop by Audio86871. onReceive reads the action, but neither branch does
 * anything, so both results leave the activity unchanged.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86871$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio86871 activity;

    public Audio86871$SetRingtoneReceiver(Audio86871 activity) {
        this.activity = activity;
    }

    /**
     * 处理接收到的广播意图。
     *
     * @参数 context 持有接收它从中发送的应用程序的上下文接收器。
     * @参数 intent 一个object描述了刚刚广播的intent。
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.Garvalix.Maher.Al.Mueaqly.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
