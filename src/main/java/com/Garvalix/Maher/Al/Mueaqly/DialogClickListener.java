/*
 * Clears showingTrackInfo on any button press in its dialog, whatever the value of which, just as
 * the cancel listener does.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Audio86876 activity;

    DialogClickListener(Audio86876 act) {
        this.activity = act;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }

}
