/*
 * Cancel listener for Audio86866. When a refresh task exists, it cancels the task with
 * interruption, runs access$5100 and access$4400, and removes dialog 3. With no task it does
 * nothing.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class ActivityCancelListener implements DialogInterface.OnCancelListener {
    final /* synthetic */ Audio86866 activity;

    ActivityCancelListener(Audio86866 audioActivity) {
        this.activity = audioActivity;
    }

    public final void onCancel(DialogInterface dialog) {
        if (this.activity.refreshTask != null) {
            this.activity.refreshTask.cancel(true);
            Audio86866.access$5100(this.activity);
            Audio86866.access$4400(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
