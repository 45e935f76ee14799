/*
 * Clears the activity's showingTrackInfo flag when any button of the attached dialog is clicked,
 * whatever index arrives in which.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class DialogClickFlagListener implements DialogInterface.OnClickListener {
    final Audio86869 activity;

    DialogClickFlagListener(Audio86869 activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
