package com.Garvalix.Maher.Al.Mueaqly;

import android.view.View;

/**
 * Each run flips the time label between VISIBLE and INVISIBLE. INVISIBLE keeps its layout space,
 * so nothing shifts. A null label leaves loading unchanged.
 */
final class BlinkTask4 implements Runnable {

    BlinkTask4(Audio86886 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        if(audio.currentTimeView != null)
        {
            if(audio.loading)
                audio.currentTimeView.setVisibility(View.VISIBLE);
            else
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            audio.loading = !audio.loading;
        }
    }

    final Audio86886 audio;
}
