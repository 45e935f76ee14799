/*
 * Seek bar listener for Audio86877 that seeks playback and updates the time label when the user
 * drags the thumb.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.SeekBar;

final class SeekBarListener7 implements SeekBar.OnSeekBarChangeListener {
    final Audio86877 audio;
    SeekBarListener7(final Audio86877 audio) { this.audio = audio; }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Progress changes made by code, such as the periodic updater, are ignored, so calling
        // setProgress never causes a seek.
        if (fromUser && this.audio.audioService != null) {
            // Only seek if this playlist is playing
            if (this.audio.isPlayingThisPlaylist()) {
                this.audio.audioService.seekTo(progress);
            }
            // The label follows the thumb even when no seek happened, so while another playlist
            // plays it shows the dragged position only.
            this.audio.updateCurrentTime(Audio86877.formatTime(progress));
        }
    }
    
    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
        // Nothing needed
    }
    
    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
        // Nothing needed
    }
}
