/*
 * When the dialog is cancelled while a track-info task is pending, this cancels the task with
 * interruption allowed, forgets the task and its item, and removes dialog 3. With no task, it does
 * nothing.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class CancelTaskListener implements android.content.DialogInterface.OnCancelListener
{
    private final Audio86873 player;

    CancelTaskListener(final Audio86873 player)
    {
        this.player = player;
    }

    public final void onCancel(final DialogInterface dialoginterface)
    {
        if (player.trackInfoTask != null)
        {
            player.trackInfoTask.cancel(true);
            player.trackInfoTask = null;
            player.trackInfoItem = null;
            player.removeDialog(3);
        }
    }
}
