/*
 * When the dialog is cancelled and a refreshTask exists, cancels that task with interruption
 * allowed, hides the refresh progress, clears the track info and removes dialog 3. Without a task,
 * nothing happens.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class DialogCancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio86869 activity;

    DialogCancelTaskListener(Audio86869 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        if (activity.refreshTask != null) {
            activity.refreshTask.cancel(true);
            Audio86869.hideRefreshProgress(activity);
            Audio86869.clearTrackInfo(activity);
            activity.removeDialog(3);
        }
    }
}
