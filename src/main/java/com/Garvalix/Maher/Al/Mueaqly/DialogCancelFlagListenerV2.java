package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class DialogCancelFlagListenerV2 implements DialogInterface.OnCancelListener {
    final AudioActivityV2 activity;

    DialogCancelFlagListenerV2(AudioActivityV2 audio) {
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
