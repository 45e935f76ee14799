package com.Garvalix.Maher.Al.Mueaqly;

/**
 * Progress of a playlist file operation or expansion, which another thread may cancel.
 */
public enum CancelState {
	PENDING, RUNNING, FINISHED, CANCELLED
}
