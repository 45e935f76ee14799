/*
 * Resets showingTrackInfo on Audio86886 to false on any dialog button click; the index i is never
 * read, so buttons are not told apart.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class DialogOkListenerAlt implements android.content.DialogInterface.OnClickListener {

	DialogOkListenerAlt(Audio86886 audio)
    {
        this.audio = audio;
    }

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
    {
        audio.showingTrackInfo = false;
    }

	final Audio86886 audio;
}
