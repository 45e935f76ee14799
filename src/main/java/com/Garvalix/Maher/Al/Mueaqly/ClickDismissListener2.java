/*
 * Sets the owner's showingTrackInfo flag to false when any button of the dialog is clicked. The
 * button id is ignored.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class ClickDismissListener2 implements DialogInterface.OnClickListener {
    final Audio86879 owner;

    ClickDismissListener2(final Audio86879 a) {
        owner = a;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        owner.showingTrackInfo = false;
    }
}
