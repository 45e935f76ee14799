package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.Toast;

final class TrackInfoErrorRunnable3 implements Runnable {
    final AudioActivity activity;

    TrackInfoErrorRunnable3(AudioActivity audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}
