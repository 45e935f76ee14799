/*
 * Turns user drags of the progress seek bar into seeks on Audio86867's service, only when
 * canSeek() allows it. The time label is updated through access$5600 with access$3000 applied to
 * the new progress either way. Changes made in code (fromUser false) are ignored.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.SeekBar;

final class ProgressSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final /* synthetic */ Audio86867 activity;

    ProgressSeekBarListener(Audio86867 audioPlaylistActivity) {
        this.activity = audioPlaylistActivity;
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.activity.service != null) {
            if (this.activity.canSeek()) {
                this.activity.service.seekTo(progress);
            }
            Audio86867.access$5600(this.activity, Audio86867.access$3000(progress));
        }
    }
}
