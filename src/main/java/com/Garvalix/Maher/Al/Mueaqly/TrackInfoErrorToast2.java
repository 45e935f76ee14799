/*
 * Runnable that closes dialog 3 and shows a toast saying track info could not be obtained.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.Toast;

final class TrackInfoErrorToast2 implements Runnable {
    final Audio86880 activity;
    
    TrackInfoErrorToast2(Audio86880 audio86880) {
        super();
        activity = audio86880;
    }
    
    @Override
    public final void run() {
        activity.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}
