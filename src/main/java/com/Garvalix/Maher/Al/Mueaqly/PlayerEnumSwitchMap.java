/*
 * Holds four int tables that turn an enum constant's ordinal into a fixed case number, for
 * switches over PlayOrder, PlaylistStatus, PlayerState and RepeatMode. The static block fills them
 * once when the class is first used; each lookup then reads table[constant.ordinal()].
 */
package com.Garvalix.Maher.Al.Mueaqly;

// Ordinal lookup tables for switches over the player enums.
final class PlayerEnumSwitchMap {
    /**
     * Each table is sized by values().length, so every ordinal of the enum in use is in range; a
     * constant not listed keeps the int default 0, which matches no case number.
     */
    static final int $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlayOrder[] = new int[PlayOrder.values().length];
    static final int $SwitchMap$com$Quran$Maher$Al$Mueaqly$ErrorType[];
    static final int $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlayerState[];
    static final int $SwitchMap$com$Quran$Maher$Al$Mueaqly$RepeatMode[];

    static {
        try {
            // If a named constant is missing at run time, reading it throws NoSuchFieldError; the
            // empty catch leaves that slot 0 and the entries after it are still filled.
            $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch(NoSuchFieldError e) { }
        // Despite its name, this table is indexed by PlaylistStatus ordinals: ERROR_SAVING maps to
        // 1, ERROR_LOADING to 2 and ERROR_EXPANDING to 3.
        $SwitchMap$com$Quran$Maher$Al$Mueaqly$ErrorType = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$Quran$Maher$Al$Mueaqly$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$com$Quran$Maher$Al$Mueaqly$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$com$Quran$Maher$Al$Mueaqly$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch(NoSuchFieldError e) { }
        // Example: if Stopped has ordinal 0, index 0 holds 2, so a switch on Stopped lands in case
        // 2 whatever order the enum declares.
        $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch(NoSuchFieldError e) { }
        $SwitchMap$com$Quran$Maher$Al$Mueaqly$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$Quran$Maher$Al$Mueaqly$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$com$Quran$Maher$Al$Mueaqly$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$com$Quran$Maher$Al$Mueaqly$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch(NoSuchFieldError e) { }
    }
}
