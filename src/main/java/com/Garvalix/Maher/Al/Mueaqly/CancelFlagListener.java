/*
 * Clears the Audio86873 player's showingTrackInfo flag when the dialog this listener is attached
 * to is cancelled.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class CancelFlagListener implements android.content.DialogInterface.OnCancelListener
{
    private final Audio86873 player;

    CancelFlagListener(final Audio86873 player)
    {
        this.player = player;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        player.showingTrackInfo = false;
    }
}
