/*
 * Clears the activity's showingTrackInfo flag when the dialog it is attached to is cancelled, for
 * example with the back key.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class DialogCancelFlagListener implements DialogInterface.OnCancelListener {
    final Audio86869 activity;

    DialogCancelFlagListener(Audio86869 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
