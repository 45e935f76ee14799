/*
 * Starts an animation on a view held through a WeakReference, so a posted runner does not keep the
 * view in memory.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class WeakViewAnimationRunner implements Runnable {
    private final Animation animation;
    private final WeakReference<View> viewRef;

    public WeakViewAnimationRunner(View view, Animation animation) {
        this.viewRef = new WeakReference<>(view);
        this.animation = animation;
    }

    @Override
    public final void run() {
        View view = (View) this.viewRef.get();
        Animation animation = this.animation;
        // Does nothing if the view has been collected, the animation is null, or the view is GONE
        // (visibility 8); invisible views still animate.
        if (view != null && animation != null && view.getVisibility() != 8) {
            view.startAnimation(animation);
        }
    }
}
