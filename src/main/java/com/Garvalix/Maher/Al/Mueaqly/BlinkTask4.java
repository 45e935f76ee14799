package com.Garvalix.Maher.Al.Mueaqly;

import android.view.View;

/**
 * Each run flips the time label between VISIBLE and INVISIBLE. INVISIBLE keeps its layout space,
 * so nothing shifts. A null label leaves blinkOn unchanged.
 */
final class BlinkTask4 implements Runnable {

    BlinkTask4(Audio86885 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        if(audio.currentTimeView != null)
        {
            if(audio.blinkOn)
                audio.currentTimeView.setVisibility(View.VISIBLE);
            else
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            audio.blinkOn = !audio.blinkOn;
        }
    }

    final Audio86885 audio;
}
