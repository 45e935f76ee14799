/*
 * When the dialog it listens to is cancelled, stops the activity's load task and removes dialog 3.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener {
    final Audio86876 activity;

    CancelTaskListener2(Audio86876 act) {
        this.activity = act;
    }

    public final void onCancel(DialogInterface dialog) {
        // With no loadTask set nothing happens, and dialog 3 is not removed here.
        if (this.activity.loadTask != null) {
            // Passing true lets AsyncTask interrupt the worker thread if it is already running.
            this.activity.loadTask.cancel(true);
            Audio86876.access$5100(this.activity);
            this.activity.cancelLoadTask();
            this.activity.removeDialog(3);
        }
    }
}
