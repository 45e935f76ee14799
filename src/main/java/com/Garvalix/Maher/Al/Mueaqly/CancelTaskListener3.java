/*
 * On cancel, if an info task is pending, it is cancelled with interruption. The pending item and
 * task are cleared and dialog 3 is removed. With no task, nothing happens.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class CancelTaskListener3 implements DialogInterface.OnCancelListener {
    final Audio86879 owner;

    CancelTaskListener3(final Audio86879 a) {
        owner = a;
    }

    @Override
    public final void onCancel(DialogInterface d) {
        if (owner.infoTask != null) {
            owner.infoTask.cancel(true);
            owner.trackInfoItem = null;
            owner.infoTask = null;
            owner.removeDialog(3);
        }
    }
}
