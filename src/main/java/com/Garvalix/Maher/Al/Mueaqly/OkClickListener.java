/*
 * Clears showingTrackInfo, which ItemInfoFailedRunnable sets before showing dialog 2; the button
 * pressed makes no difference.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class OkClickListener implements DialogInterface.OnClickListener {
    final Audio86871 activity;

    OkClickListener(Audio86871 audio) {
        activity = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
