/*
 * Turns the user's drags on the seek bar into seeks on the playback service and keeps the time
 * label in step. Progress changes made by code are ignored.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.SeekBar;

final class ProgressSeekListener4 implements SeekBar.OnSeekBarChangeListener {
    final Audio86879 owner;

    ProgressSeekListener4(final Audio86879 a) {
        owner = a;
    }

    @Override
    public final void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
        if ((fromUser) && (owner.audioService != null)) {
            // The service seeks only while this playlist is the one playing, but the label follows
            // the drag either way.
            if (owner.isPlayingThisPlaylist()) {
                owner.audioService.seekTo(progress);
            }
            owner.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
