/*
 * On dialog cancel, cancels Audio86875's loadTask, clears both loadTask and trackInfoItem, and
 * removes dialog 3; with no loadTask nothing changes.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class DialogCancelTaskListenerV2 implements DialogInterface.OnCancelListener {
    final Audio86875 activity;

    DialogCancelTaskListenerV2(Audio86875 audio) {
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.loadTask != null) {
            activity.loadTask.cancel(true);
            activity.loadTask = null;
            activity.trackInfoItem = null;
            activity.removeDialog(3);
        }
    }
}
