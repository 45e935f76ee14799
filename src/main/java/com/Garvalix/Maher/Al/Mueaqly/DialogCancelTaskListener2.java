/*
 * On dialog cancel, cancels AudioActivity's loadTask, runs access$5100 and access$4400 on the
 * activity, and removes dialog 3; with no loadTask it does nothing and the dialog stays.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class DialogCancelTaskListener2 implements DialogInterface.OnCancelListener {
    final AudioActivity activity;

    DialogCancelTaskListener2(AudioActivity audio) {
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.loadTask != null) {
            activity.loadTask.cancel(true);
            AudioActivity.access$5100(activity);
            AudioActivity.access$4400(activity);
            activity.removeDialog(3);
        }
    }
}
