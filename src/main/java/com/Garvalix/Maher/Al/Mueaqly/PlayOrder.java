package com.Garvalix.Maher.Al.Mueaqly;

/**
 * The order a playlist plays in. Stored by name in the screens' preferences.
 */
public enum PlayOrder {
	SEQUENTIAL, SHUFFLE
}
