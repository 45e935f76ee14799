/*
 * Sends user drags on the seek bar to Audio86866's audioService as seeks, only when canSeek()
 * allows it. The time label is refreshed with access$5600 and access$3000 of the progress
 * regardless. Changes not made by the user do nothing.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.SeekBar;

final class ProgressSeekListener2 implements SeekBar.OnSeekBarChangeListener {
    final /* synthetic */ Audio86866 activity;

    ProgressSeekListener2(Audio86866 audioActivity) {
        this.activity = audioActivity;
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.activity.audioService != null) {
            if (this.activity.canSeek()) {
                this.activity.audioService.seekTo(progress);
            }
            Audio86866.access$5600(this.activity, Audio86866.access$3000(progress));
        }
    }
}
