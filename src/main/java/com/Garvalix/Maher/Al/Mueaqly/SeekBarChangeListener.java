/*
 * Seek bar listener that reacts only to user drags. It seeks the player when the activity is
 * playing the current playlist, and it updates the time text whenever a service is set.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.SeekBar;

final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    final Audio86880 activity;
    
    SeekBarChangeListener(Audio86880 audio86880) {
        super();
        activity = audio86880;
    }
    
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code, as the updater runnables do, arrives with fromUser false and is
        // ignored, so those updates never trigger a seek.
        if (fromUser) {
            AudioService audioService = activity.audioService;
            if (audioService != null) {
                boolean playingCurrent = activity.isPlayingCurrentPlaylist();
                // When the service is playing another playlist, the text still follows the thumb
                // but the player is not moved.
                if (playingCurrent) {
                    audioService = activity.audioService;
                    audioService.seekTo(progress);
                }
                String time = TimeFormatter.format(progress);
                activity.setCurrentTimeText(time);
            }
        }
    }
    
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}
    
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}
}
