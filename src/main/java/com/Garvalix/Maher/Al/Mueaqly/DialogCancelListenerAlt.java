/*
 * Resets showingTrackInfo on Audio86886 to false when its dialog is cancelled, undoing the true
 * set before showDialog(2).
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class DialogCancelListenerAlt implements android.content.DialogInterface.OnCancelListener {

	DialogCancelListenerAlt(Audio86886 audio)
    {
        this.audio = audio;
    }

	@Override
	public final void onCancel(DialogInterface dialoginterface)
    {
        audio.showingTrackInfo = false;
    }

	final Audio86886 audio;
}
