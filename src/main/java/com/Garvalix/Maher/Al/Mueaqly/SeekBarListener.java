/*
 * Only changes made by the user act, and only while a playback service is bound, so setProgress
 * calls from code never seek. The player seeks only when the activity's playlist is the one
 * playing, but the time label follows the drag in either case.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio86869 activity;

    SeekBarListener(Audio86869 activity) {
        this.activity = activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingCurrentPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            Audio86869.setCurrentTimeText(activity, Audio86869.formatTime(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
