package com.Garvalix.Maher.Al.Mueaqly;

/**
 * The kind of player a screen asks AudioService for; STREAM is extra value 0.
 */
public enum PlayerType {
	STREAM
}
