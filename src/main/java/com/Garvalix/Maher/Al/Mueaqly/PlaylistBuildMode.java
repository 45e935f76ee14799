package com.Garvalix.Maher.Al.Mueaqly;

/**
 * How a playlist was built from a screen's track arrays.
 */
public enum PlaylistBuildMode {
	AUTOMATIC
}
