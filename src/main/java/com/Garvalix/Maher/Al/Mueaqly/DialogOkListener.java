/*
 * Resets showingTrackInfo to false when a dialog button is clicked; the button index is ignored,
 * so every button has the same effect.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class DialogOkListener implements android.content.DialogInterface.OnClickListener {

    DialogOkListener(Audio86884 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        audio.showingTrackInfo = false;
    }

    final Audio86884 audio;
}
