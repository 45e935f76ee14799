/*
 * Restores the given scroll view to the owner's saved trackInfoScrollY, with the horizontal offset
 * at 0.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.widget.ScrollView;

final class ScrollRunnable3 implements Runnable {
    final Audio86879 owner;
    final ScrollView scrollView;

    ScrollRunnable3(final Audio86879 a, final ScrollView sv) {
        owner = a;
        scrollView = sv;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, owner.trackInfoScrollY);
    }
}
