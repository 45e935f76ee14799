package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class DialogCancelTaskListenerV2 implements DialogInterface.OnCancelListener {
    final AudioActivityV2 activity;

    DialogCancelTaskListenerV2(AudioActivityV2 audio) {
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.loadTask != null) {
            activity.loadTask.cancel(true);
            AudioActivityV2.access$5100(activity);
            AudioActivityV2.access$4400(activity);
            activity.removeDialog(3);
        }
    }
}
