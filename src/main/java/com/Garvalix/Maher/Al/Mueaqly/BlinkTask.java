/*
 * Runnable that applies blinkVisible to blinkView and then flips the flag, so consecutive runs
 * alternate visible and invisible. It schedules nothing itself, and it does nothing while
 * blinkView is null.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.view.View;

final class BlinkTask implements Runnable {
    final /* synthetic */ Audio86867 activity;

    BlinkTask(Audio86867 audioPlaylistActivity) {
        this.activity = audioPlaylistActivity;
    }

    public final void run() {
        if (this.activity.blinkView != null) {
            if (this.activity.blinkVisible) {
                this.activity.blinkView.setVisibility(View.VISIBLE);
            } else {
                this.activity.blinkView.setVisibility(View.INVISIBLE);
            }
            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
    }
}
