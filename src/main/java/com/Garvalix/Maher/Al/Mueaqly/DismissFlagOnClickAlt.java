/*
 * Clears Audio86866's showingTrackInfo flag when any button of the dialog is pressed; the which
 * argument is ignored.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class DismissFlagOnClickAlt implements DialogInterface.OnClickListener {
    final Audio86866 activity;

    DismissFlagOnClickAlt(Audio86866 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
