/*
 * Sets the owner's showingTrackInfo flag to false when the dialog is cancelled.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class CancelFlagListener2 implements DialogInterface.OnCancelListener {
    final Audio86879 owner;

    CancelFlagListener2(final Audio86879 a) {
        owner = a;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.showingTrackInfo = false;
    }
}
