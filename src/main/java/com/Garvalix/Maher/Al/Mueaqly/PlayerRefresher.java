/*
 * Calls expandPlaylist and then refreshViews on player.audio, so the views redraw only after the
 * playlist has been expanded.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class PlayerRefresher implements Runnable {

    PlayerRefresher(PlayerHolder myAudio) {
        player = myAudio;
    }

    @Override
    public final void run() {
        player.audio.expandPlaylist();
        player.audio.refreshViews();
    }

    final PlayerHolder player;
}
