/*
 * Holds four lookup tables that translate the ordinal of a PlayOrder, PlaylistStatus, PlayerState
 * or RepeatMode constant into a small fixed number starting at 1. Each table is sized from
 * values(), so slots for constants not listed stay 0. Every assignment sits in its own try block,
 * so if a named constant is absent at run time the NoSuchFieldError is swallowed, only that slot
 * stays 0 and the rest remain usable. Example: PlayerState.Paused maps to 4 whatever its ordinal
 * is.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class PlayerSwitchMaps /* synthetic */ {
    static final int[] shuffleMode;
    static final int[] playlistError;
    static final int[] state;
    static final int[] repeatMode;

    static {
        shuffleMode = new int[PlayOrder.values().length];

        try {
            shuffleMode[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            shuffleMode[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        playlistError = new int[PlaylistStatus.values().length];
        try {
            playlistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e3) {
        }
        try {
            playlistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e4) {
        }
        try {
            playlistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e5) {
        }
        // PlayerState values with no entry below, if any exist, read as 0.
        state = new int[PlayerState.values().length];
        try {
            state[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e6) {
        }
        try {
            state[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e7) {
        }
        try {
            state[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e8) {
        }
        try {
            state[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e9) {
        }
        repeatMode = new int[RepeatMode.values().length];
        try {
            repeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e10) {
        }
        try {
            repeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e11) {
        }
        try {
            repeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e12) {
        }
    }
}
