/*
 * Holds four int tables that turn enum ordinals into case numbers for switches on PlayOrder,
 * PlaylistStatus, PlayerState and RepeatMode. Each table has one slot per enum constant. The
 * static block writes 1, 2, 3 and so on into the listed constants' slots, and any other slot stays
 * 0, which matches no case. A switch reads table[value.ordinal()]; for PlayerState.Paused it gets
 * 4.
 */
package com.Garvalix.Maher.Al.Mueaqly;

// Ordinal lookup tables used by switch statements over the playback enums.
final class PlaybackSwitchMaps {
    /**
     * This table is created in its own initializer, which runs before the static block because
     * static initializers run in textual order, so the block only fills it.
     */
    static final int[] $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlaylistError;
    static final int[] $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlayerState;
    static final int[] $SwitchMap$com$Quran$Maher$Al$Mueaqly$RepeatMode;

    static {
        // Each write has its own try. A constant that cannot be resolved at run time throws
        // NoSuchFieldError for its slot only, and that slot stays 0 while the later writes still
        // run.
        try { $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1; } catch (NoSuchFieldError ignore) {}
        try { $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2; } catch (NoSuchFieldError ignore) {}

        // This table is sized by PlaylistStatus, so ERROR_SAVING maps to 1, ERROR_LOADING to 2 and
        // ERROR_EXPANDING to 3.
        $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlaylistError = new int[PlaylistStatus.values().length];
        try { $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1; } catch (NoSuchFieldError ignore) {}
        try { $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2; } catch (NoSuchFieldError ignore) {}
        try { $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3; } catch (NoSuchFieldError ignore) {}

        $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlayerState = new int[PlayerState.values().length];
        try { $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlayerState[PlayerState.Preparing.ordinal()] = 1; } catch (NoSuchFieldError ignore) {}
        try { $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlayerState[PlayerState.Stopped.ordinal()] = 2; } catch (NoSuchFieldError ignore) {}
        try { $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlayerState[PlayerState.Playing.ordinal()] = 3; } catch (NoSuchFieldError ignore) {}
        try { $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlayerState[PlayerState.Paused.ordinal()] = 4; } catch (NoSuchFieldError ignore) {}

        $SwitchMap$com$Quran$Maher$Al$Mueaqly$RepeatMode = new int[RepeatMode.values().length];
        try { $SwitchMap$com$Quran$Maher$Al$Mueaqly$RepeatMode[RepeatMode.OFF.ordinal()] = 1; } catch (NoSuchFieldError ignore) {}
        try { $SwitchMap$com$Quran$Maher$Al$Mueaqly$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2; } catch (NoSuchFieldError ignore) {}
        try { $SwitchMap$com$Quran$Maher$Al$Mueaqly$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3; } catch (NoSuchFieldError ignore) {}
    }
}
