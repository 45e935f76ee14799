/*
 * Clears the Audio86873 player's showingTrackInfo flag when any button of its dialog is pressed;
 * the button index is ignored.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.DialogInterface;

final class ClickDismissListener implements android.content.DialogInterface.OnClickListener
{
    private final Audio86873 player;

    ClickDismissListener(final Audio86873 player)
    {
        this.player = player;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        player.showingTrackInfo = false;
    }
}
