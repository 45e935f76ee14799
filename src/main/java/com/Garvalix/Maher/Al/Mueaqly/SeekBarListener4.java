/*
 * Turns user drags on the seek bar into seeks on the Audio86884 player service; touch start and
 * stop are ignored.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.SeekBar;

final class SeekBarListener4 implements android.widget.SeekBar.OnSeekBarChangeListener {

    SeekBarListener4(Audio86884 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        // flag is true only for user changes, so progress set by ProgressUpdater4 does not feed
        // back into a seek; the label updates even when no playlist is playing.
        if(flag && audio.audioService != null)
        {
            if(audio.isPlaylistPlaying())
                audio.audioService.seekTo(i);
            audio.setCurrentTime(TimeFormatter.format(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    final Audio86884 audio;
}
