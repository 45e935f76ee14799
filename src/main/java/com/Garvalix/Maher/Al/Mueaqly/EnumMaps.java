/*
 * Builds four lookup tables once, when the class initializes. Each table turns an enum constant's
 * ordinal into a case number starting at 1. Each array is sized to its enum's constant count, so
 * any constant given no entry reads 0.
 */
package com.Garvalix.Maher.Al.Mueaqly;

// Switch tables mapping enum ordinals to case numbers
final class EnumMaps {

    /**
     * Indexed by PlayOrder ordinals: SEQUENTIAL maps to 1 and SHUFFLE to 2.
     */
    static final int[] $SwitchMap$com$Quran$Maher$Al$Mueaqly$ShuffleMode = new int[PlayOrder.values().length];

    /**
     * Indexed by PlaylistStatus ordinals. Only the three error constants get numbers, 1 to 3, so
     * every other status reads 0.
     */
    static final int[] $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlaylistError;

    static final int[] $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlayerState;

    static final int[] $SwitchMap$com$Quran$Maher$Al$Mueaqly$RepeatMode;

    static {
        // Each write sits in its own try. If a constant is missing from the enum at run time, the
        // NoSuchFieldError leaves only that slot at 0 and the other writes still happen.
        try {
            $SwitchMap$com$Quran$Maher$Al$Mueaqly$ShuffleMode[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$Quran$Maher$Al$Mueaqly$ShuffleMode[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        // Allocated just before its entries are filled. If PlaylistStatus had five constants, this
        // array would have five slots, three of them set.
        $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlaylistError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // Numbers follow this listing order, not the enum's ordinals: Preparing 1, Stopped 2,
        // Playing 3, Paused 4.
        $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        // RepeatMode table: OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
        $SwitchMap$com$Quran$Maher$Al$Mueaqly$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$Quran$Maher$Al$Mueaqly$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$Quran$Maher$Al$Mueaqly$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$Quran$Maher$Al$Mueaqly$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
