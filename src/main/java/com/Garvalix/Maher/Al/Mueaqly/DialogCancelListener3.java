/*
 * Resets showingTrackInfo to false when its dialog is cancelled, undoing the true set by the
 * track-info callbacks before showDialog(2).
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class DialogCancelListener3 implements android.content.DialogInterface.OnCancelListener {

    DialogCancelListener3(Audio86884 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        audio.showingTrackInfo = false;
    }

    final Audio86884 audio;
}
