package com.Garvalix.Maher.Al.Mueaqly;

/**
 * Status of a playlist manager service, stored by name in its preferences and sent in its
 * broadcasts.
 */
public enum PlaylistStatus {
	UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
	EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
