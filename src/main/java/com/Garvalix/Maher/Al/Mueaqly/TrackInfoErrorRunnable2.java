/*
 * Removes dialog 3 and shows the unable_to_get_track_info message in a long toast, using the
 * Audio86873 player as the context.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable
{
    private final Audio86873 player;

    TrackInfoErrorRunnable2(final Audio86873 player)
    {
        this.player = player;
    }

    public final void run()
    {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
