/*
 * Static int tables that turn an enum constant's ordinal into a small case number for switch
 * statements. All four are filled once, when the class is first initialised.
 */
package com.Garvalix.Maher.Al.Mueaqly;

/**
 * Lookup tables from each enum constant's ordinal to a case number starting at 1, used by switches
 * over PlayOrder, PlaylistStatus, PlayerState and RepeatMode.
 */
final class SwitchMaps
{
    /**
     * Only this table is sized at its declaration; the other three are created inside the static
     * block, each just before it is filled.
     */
    static final int[] $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlayOrder = new int[PlayOrder.values().length];
    /**
     * Sized and indexed by PlaylistStatus: ERROR_SAVING maps to 1, ERROR_LOADING to 2 and
     * ERROR_EXPANDING to 3.
     */
    static final int[] $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlaylistError;
    static final int[] $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlayerState;
    static final int[] $SwitchMap$com$Quran$Maher$Al$Mueaqly$RepeatMode;

    static
    {
        // Each assignment has its own try. A constant missing at run time then raises
        // NoSuchFieldError only for that entry, which keeps the default 0 while the remaining
        // entries are still set.
        try
        {
            $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlaylistError = new int[PlaylistStatus.values().length];
        try
        {
            $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
        // For example, PlayerState.Paused.ordinal() looks up 4 and Preparing looks up 1.
        $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlayerState = new int[PlayerState.values().length];
        try
        {
            $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) { }
        // Any constant not assigned, in any table, maps to 0.
        $SwitchMap$com$Quran$Maher$Al$Mueaqly$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$Quran$Maher$Al$Mueaqly$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$Quran$Maher$Al$Mueaqly$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$Quran$Maher$Al$Mueaqly$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
    }
}
