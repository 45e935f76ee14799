package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class DialogClickFlagListenerV2 implements DialogInterface.OnClickListener {
    final AudioActivityV2 activity;

    DialogClickFlagListenerV2(AudioActivityV2 audio) {
        activity = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
