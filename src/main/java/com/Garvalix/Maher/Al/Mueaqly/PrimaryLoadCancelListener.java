/*
 * When the loading dialog is cancelled, this stops the running info task, clears the task and
 * pending-item references and removes dialog 3. If no task is set, it does nothing.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class PrimaryLoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio86880 activity;
    
    PrimaryLoadCancelListener(Audio86880 audio86880) {
        super();
        activity = audio86880;
    }
    
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (activity.infoTask != null) {
            // Passing true allows the task's worker thread to be interrupted.
            activity.infoTask.cancel(true);
            activity.infoTask = null;
            activity.gettingTrackItem = null;
            activity.removeDialog(3);
        }
    }
}
