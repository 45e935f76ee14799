/*
 * Sends the user's seek-bar drags on an Audio86886 screen to the playback service and the
 * elapsed-time text, and ignores changes made by code.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.SeekBar;

final class PlayerSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio86886 activity;

    PlayerSeekListener(Audio86886 act) {
        this.activity = act;
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
        // fromTouch filters out programmatic setProgress calls. When isPlayingCurrentPlaylist() is
        // false, only the text updates and playback keeps its position.
        if (fromTouch && this.activity.audioService != null) {
            if (this.activity.isPlayingCurrentPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }
}
