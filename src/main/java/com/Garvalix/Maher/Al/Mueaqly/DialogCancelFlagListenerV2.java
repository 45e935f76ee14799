/*
 * When a dialog is cancelled, clears Audio86875.showingTrackInfo, the flag that the info callbacks
 * set before they show dialog 2.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class DialogCancelFlagListenerV2 implements DialogInterface.OnCancelListener {
    final Audio86875 activity;

    DialogCancelFlagListenerV2(Audio86875 audio) {
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
