package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class DialogClickFlagListener2 implements DialogInterface.OnClickListener {
    final AudioActivity activity;

    DialogClickFlagListener2(AudioActivity audio) {
        activity = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
