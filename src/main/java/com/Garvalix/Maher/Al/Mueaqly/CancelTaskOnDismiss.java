/*
 * When the dialog this listens on is cancelled, it stops any running track-info loader, drops the
 * pending item and removes dialog 3.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class CancelTaskOnDismiss implements DialogInterface.OnCancelListener {
    final Audio86865 activity;

    CancelTaskOnDismiss(Audio86865 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The fields are cleared after the first cancel, so a second cancel does nothing.
        if (activity.trackInfoLoader != null) {
            activity.trackInfoLoader.cancel(true);
            activity.trackInfoLoader = null;
            activity.pendingItem = null;
            activity.removeDialog(3);
        }
    }
}
