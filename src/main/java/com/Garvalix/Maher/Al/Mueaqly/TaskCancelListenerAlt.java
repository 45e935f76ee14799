/*
 * On cancel, stops Audio86886's loadTask with interruption allowed, clears it and
 * gettingTrackItem, and removes dialog 3; a null loadTask leaves everything unchanged.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class TaskCancelListenerAlt implements android.content.DialogInterface.OnCancelListener {

	TaskCancelListenerAlt(Audio86886 audio)
    {
        this.audio = audio;
    }

	@Override
	public final void onCancel(DialogInterface dialoginterface)
    {
        if(audio.loadTask != null)
        {
            audio.loadTask.cancel(true);
            audio.loadTask = null;
            audio.gettingTrackItem = null;
            audio.removeDialog(3);
        }
    }

	final Audio86886 audio;
}
