/*
 * Dialog button handler that clears showingTrackInfo on the activity; the which argument is
 * ignored, so any button has the same effect.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class PrimaryDialogClickListener implements DialogInterface.OnClickListener {
    final Audio86880 activity;
    
    PrimaryDialogClickListener(Audio86880 audio86880) {
        super();
        activity = audio86880;
    }
    
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        activity.showingTrackInfo = false;
    }
}
