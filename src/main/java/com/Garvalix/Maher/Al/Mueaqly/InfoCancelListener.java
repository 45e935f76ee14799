/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is set on gets
 * cancelled.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class InfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio86871 activity;

    InfoCancelListener(Audio86871 audio) {
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
