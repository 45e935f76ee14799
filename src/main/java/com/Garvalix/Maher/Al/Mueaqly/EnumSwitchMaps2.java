/*
 * Static lookup tables for switch statements over four enums: PlayOrder, PlaylistStatus,
 * PlayerState and RepeatMode. Each array is indexed by a constant's ordinal and holds a case
 * number starting at 1. Slots for constants not listed stay 0, which matches no case. The tables
 * are filled once, when the class is first initialized.
 */
package com.Garvalix.Maher.Al.Mueaqly;

// Maps enum ordinals to switch case indexes.
final class EnumSwitchMaps2
{
  /**
   * Sized from values().length at run time, so the array matches the enum as loaded rather than a
   * fixed count.
   */
  static final int[] $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlayOrder = new int[PlayOrder.values().length];
  /**
   * Declared without an initializer; the static block creates this array before filling its
   * entries.
   */
  static final int[] $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlaylistError;
  static final int[] $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlayerState;
  static final int[] $SwitchMap$com$Quran$Maher$Al$Mueaqly$RepeatMode;
  
  static
  {
    try
    {
      // Each store sits in its own try block, so a constant missing from the loaded enum throws
      // NoSuchFieldError only for that entry. The catch skips it and the remaining entries are
      // still filled.
      $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {}
    // The PlaylistError table is indexed by PlaylistStatus ordinals; for example, ERROR_LOADING's
    // slot gets 2.
    $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlaylistError = new int[PlaylistStatus.values().length];
    try
    {
      $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError e) {}
    // PlayerState cases run from 1 for Preparing to 4 for Paused, in the order assigned below.
    $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlayerState = new int[PlayerState.values().length];
    try
    {
      $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlayerState[PlayerState.Preparing.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlayerState[PlayerState.Stopped.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlayerState[PlayerState.Playing.ordinal()] = 3;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$com$Quran$Maher$Al$Mueaqly$PlayerState[PlayerState.Paused.ordinal()] = 4;
    }
    catch (NoSuchFieldError e) {}
    $SwitchMap$com$Quran$Maher$Al$Mueaqly$RepeatMode = new int[RepeatMode.values().length];
    try
    {
      $SwitchMap$com$Quran$Maher$Al$Mueaqly$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$com$Quran$Maher$Al$Mueaqly$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$com$Quran$Maher$Al$Mueaqly$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError e) {}
  }
}
