/*
 * Handles user drags on the Audio86887 seek bar: the time label follows every user move, but the
 * service seeks only while the activity plays a playlist. Progress set from code is ignored
 * because fromUser is then false.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.SeekBar;

final class SeekBarListener6 implements SeekBar.OnSeekBarChangeListener {
    final Audio86887 audio;

    SeekBarListener6(Audio86887 activity) {
        audio = activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
