package com.Garvalix.Maher.Al.Mueaqly;

/**
 * What AudioService plays after a track ends: nothing, the same track, or the next one with a
 * wrap to the first. Stored by name in the screens' preferences.
 */
public enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
