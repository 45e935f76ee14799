/*
 * Clears Audio86867's dialogShowing flag on a click of any dialog button, whatever value which
 * carries.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class DialogClickDismissListener implements DialogInterface.OnClickListener {
    final /* synthetic */ Audio86867 activity;

    DialogClickDismissListener(Audio86867 audioPlaylistActivity) {
        this.activity = audioPlaylistActivity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.activity.dialogShowing = false;
    }
}
