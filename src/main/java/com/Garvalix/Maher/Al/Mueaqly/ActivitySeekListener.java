/*
 * Passes the user's seek-bar drags on an Audio86875 screen to its playback service and
 * elapsed-time label, and ignores changes that code makes to the bar.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.SeekBar;

final class ActivitySeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio86875 activity;

    ActivitySeekListener(Audio86875 act) {
        this.activity = act;
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
        // Requiring fromTouch keeps setProgress calls made by code from feeding back into seekTo;
        // if isPlayingPlaylist() is false, only the label moves.
        if (fromTouch && this.activity.audioService != null) {
            if (this.activity.isPlayingPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }
}
