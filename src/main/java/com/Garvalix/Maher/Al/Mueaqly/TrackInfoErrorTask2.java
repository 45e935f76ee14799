/*
 * Removes Audio86867's dialog 3 and shows the unable_to_get_track_info string in a toast. It
 * leaves dialogShowing and the info fields unchanged.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.Toast;

final class TrackInfoErrorTask2 implements Runnable {
    final /* synthetic */ Audio86867 activity;

    TrackInfoErrorTask2(Audio86867 audioPlaylistActivity) {
        this.activity = audioPlaylistActivity;
    }

    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
