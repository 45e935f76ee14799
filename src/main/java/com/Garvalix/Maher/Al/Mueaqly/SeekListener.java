/*
 * Turns user drags on the seek bar into seeks on the owner's playback service and updates the time
 * text. Changes made by code, not the user, are ignored.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.SeekBar;

final class SeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio86878 owner;

    SeekListener(final Audio86878 a) {
        owner = a;
    }

    @Override
    public final void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
        if ((fromUser) && (owner.audioService != null)) {
            // Only seeks while this playlist is playing, but the text follows the drag regardless.
            if (owner.isPlayingThisPlaylist()) {
                owner.audioService.seekTo(progress);
            }
            owner.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
