/*
 * When the dialog it is set on is cancelled, it cancels any running track info task with
 * interruption, clears the pending item and removes dialog 3. With no task running it does
 * nothing.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class TaskCancelListener3 implements DialogInterface.OnCancelListener {
    final Audio86887 audio;

    TaskCancelListener3(Audio86887 activity) {
        audio = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            audio.trackInfoTask = null;
            audio.pendingTrackItem = null;
            audio.removeDialog(3);
        }
    }
}
