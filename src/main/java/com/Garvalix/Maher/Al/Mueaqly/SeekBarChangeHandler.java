/*
 * Seek bar listener for Audio86876 that acts only on user moves while audioService is set. It
 * seeks the service only when isPlayingPlaylist is true, but always passes access$3000 of the new
 * progress to access$5600; touch start and stop are ignored.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.SeekBar;

final class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener {
    final Audio86876 activity;

    SeekBarChangeHandler(Audio86876 audio) {
        activity = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            Audio86876.access$5600(activity, Audio86876.access$3000(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {

    }
}
