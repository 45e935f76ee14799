/*
 * Each array maps an enum constant's ordinal to a case number starting at 1, so a switch can
 * branch on small fixed integers whatever order the constants have. For example,
 * playerState[PlayerState.Paused.ordinal()] is 4. Ordinals that are not listed stay 0, which
 * matches no case. Every store sits in its own catch for NoSuchFieldError, so a constant missing
 * from the enum at run time leaves its slot at 0 instead of failing class initialization.
 */
package com.Garvalix.Maher.Al.Mueaqly;

// Ordinal lookup tables backing switch statements over these enums.
final class PlaybackSwitchMaps2 {
    /**
     * Sized at declaration; the other three arrays are sized in the static block.
     */
    static final int[] playOrder = new int[PlayOrder.values().length];
    static final int[] playlistStatus;
    static final int[] playerState;
    static final int[] repeatMode;

    static {
        try {
            playOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            playOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        // Each array is allocated just before its stores, so moving an allocation below them would
        // throw NullPointerException during class initialization.
        playlistStatus = new int[PlaylistStatus.values().length];
        try {
            playlistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            playlistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            playlistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        playerState = new int[PlayerState.values().length];
        try {
            playerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            playerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            playerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            playerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        repeatMode = new int[RepeatMode.values().length];
        try {
            repeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            repeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            repeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
