/*
 * Clears Audio86867's dialogShowing flag when the attached dialog is cancelled rather than closed
 * by a button.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class CancelDismissListener implements DialogInterface.OnCancelListener {
    final /* synthetic */ Audio86867 activity;

    CancelDismissListener(Audio86867 audioPlaylistActivity) {
        this.activity = audioPlaylistActivity;
    }

    public final void onCancel(DialogInterface dialog) {
        this.activity.dialogShowing = false;
    }
}
