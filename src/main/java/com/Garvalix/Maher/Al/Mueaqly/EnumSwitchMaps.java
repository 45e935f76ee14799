/*
 * Lookup tables that map an enum constant's ordinal to a case number starting at 1, for switches
 * over PlayOrder, PlaylistStatus, PlayerState and RepeatMode values. Each array is sized to its
 * enum's values() length, so unlisted constants keep 0, which no listed mapping uses. Each store
 * catches NoSuchFieldError, so a missing constant leaves its slot at 0 instead of failing class
 * initialization.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class EnumSwitchMaps {
    /**
     * For example, shuffleModeSwitchMap[PlayOrder.SHUFFLE.ordinal()] holds 2, so a switch on it
     * takes case 2 for shuffle.
     */
    static final int[] shuffleModeSwitchMap = new int[PlayOrder.values().length];
    static final int[] playlistErrorSwitchMap;
    static final int[] playbackStateSwitchMap;
    static final int[] repeatModeSwitchMap;

    static {
        try {
            shuffleModeSwitchMap[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            shuffleModeSwitchMap[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        // Each table is indexed by ordinal, so reordering an enum's constants changes no case
        // number.
        playlistErrorSwitchMap = new int[PlaylistStatus.values().length];
        try {
            playlistErrorSwitchMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            playlistErrorSwitchMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            playlistErrorSwitchMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // PlayerState constants map to 1 through 4 in the order Preparing, Stopped, Playing,
        // Paused.
        playbackStateSwitchMap = new int[PlayerState.values().length];
        try {
            playbackStateSwitchMap[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            playbackStateSwitchMap[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            playbackStateSwitchMap[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            playbackStateSwitchMap[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        repeatModeSwitchMap = new int[RepeatMode.values().length];
        try {
            repeatModeSwitchMap[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            repeatModeSwitchMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            repeatModeSwitchMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
