package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

/**
 * Cancel listener for Audio86867. If a refresh task exists, it cancels the task with interruption,
 * runs access$5100 and access$4400, and removes dialog 3. Otherwise it does nothing.
 */
final class TaskCancelListener implements DialogInterface.OnCancelListener {
    final /* synthetic */ Audio86867 activity;

    TaskCancelListener(Audio86867 audioPlaylistActivity) {
        this.activity = audioPlaylistActivity;
    }

    public final void onCancel(DialogInterface dialog) {
        if (this.activity.refreshTask != null) {
            this.activity.refreshTask.cancel(true);
            Audio86867.access$5100(this.activity);
            Audio86867.access$4400(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
