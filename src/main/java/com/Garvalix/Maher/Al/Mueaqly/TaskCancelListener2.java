/*
 * When its dialog is cancelled, stops the pending load task with interruption allowed, clears it,
 * hides the refresh indicator and removes dialog 3; with no pending task it does nothing.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class TaskCancelListener2 implements android.content.DialogInterface.OnCancelListener {

    TaskCancelListener2(Audio86884 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(audio.pendingLoadTask != null) {
            audio.pendingLoadTask.cancel(true);
            audio.pendingLoadTask = null;
            audio.hideRefreshIndicator();
            audio.removeDialog(3);
        }
    }

    final Audio86884 audio;
}
