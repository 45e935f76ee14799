/*
 * Cancel callback that clears the activity's showingTrackInfo flag when its dialog is cancelled
 * rather than closed by a button.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class PrimaryDialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio86880 activity;
    
    PrimaryDialogCancelListener(Audio86880 audio86880) {
        super();
        activity = audio86880;
    }
    
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        activity.showingTrackInfo = false;
    }
}
