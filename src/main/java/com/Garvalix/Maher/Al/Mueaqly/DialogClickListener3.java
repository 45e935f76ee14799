/*
 * Clears showingTrackInfo on Audio86887 when any button of the dialog it is set on is clicked,
 * whichever button was pressed.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class DialogClickListener3 implements DialogInterface.OnClickListener {
    final Audio86887 audio;

    DialogClickListener3(Audio86887 activity) {
        audio = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
