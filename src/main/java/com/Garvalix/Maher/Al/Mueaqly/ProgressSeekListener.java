/*
 * Applies the user's drags on Audio86865's seek bar. The service seeks only while
 * isPlaylistPlaying holds, but the time label follows the thumb either way.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio86865 activity;

    ProgressSeekListener(Audio86865 activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic progress changes arrive with fromUser false and are ignored, so they never
        // trigger a seek.
        if (!fromUser || activity.audioService == null) return;

        if (activity.isPlaylistPlaying()) {
            activity.audioService.seekTo(progress);
        }

        activity.setCurrentTime(TimeFormatter.format(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}
}
