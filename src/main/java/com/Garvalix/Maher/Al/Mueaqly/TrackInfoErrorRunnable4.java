/*
 * Removes dialog 3, then shows a long Toast with the unable_to_get_track_info message on the
 * activity.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.Toast;

final class TrackInfoErrorRunnable4 implements Runnable {
    final Audio86876 activity;

    TrackInfoErrorRunnable4(Audio86876 act) {
        this.activity = act;
    }

    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
