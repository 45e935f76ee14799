/*
 * Clears showingTrackInfo on Audio86887 when the dialog this listener is set on is cancelled, so
 * the activity no longer treats the info as shown.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class DialogCancelListener4 implements DialogInterface.OnCancelListener {
    final Audio86887 audio;

    DialogCancelListener4(Audio86887 activity) {
        audio = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
