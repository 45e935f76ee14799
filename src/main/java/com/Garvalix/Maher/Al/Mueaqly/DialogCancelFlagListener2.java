package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class DialogCancelFlagListener2 implements DialogInterface.OnCancelListener {
    final AudioActivity activity;

    DialogCancelFlagListener2(AudioActivity audio) {
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
