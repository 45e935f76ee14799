/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.Toast;

final class TrackInfoErrorRunnable5 implements Runnable {
    final Audio86879 owner;

    TrackInfoErrorRunnable5(final Audio86879 a) {
        owner = a;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
