/*
 * Clears Audio86865's showingTrackInfo flag when the dialog this listens on is cancelled, for
 * example with the back key.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class DismissFlagOnCancel implements DialogInterface.OnCancelListener {
    final Audio86865 activity;

    DismissFlagOnCancel(Audio86865 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
