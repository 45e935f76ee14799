package com.Garvalix.Maher.Al.Mueaqly;

import android.view.View;

/**
 * Looks up the view of an ad layout that a network's banner goes in.
 */
final class AdViewFinder {
    private AdViewFinder() {
    }

    /**
     * The view with id inside adLayout (adLayout itself included), or null.
     */
    static View find(View adLayout, int id) {
        return adLayout.findViewById(id);
    }
}
