package com.Garvalix.Maher.Al.Mueaqly;

/**
 * What the player in AudioService is doing. The names are stored and broadcast, and read back
 * with valueOf.
 */
public enum PlayerState {
	Preparing, Stopped, Playing, Paused
}
