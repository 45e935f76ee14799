package com.Garvalix.Maher.Al.Mueaqly;

/**
 * Why a playlist moves to its next track: a user's request, or the end of the track playing.
 * Only an automatic move repeats one track or stops at the end of the list.
 */
public enum AdvanceReason {
	MANUAL, AUTOMATIC
}
