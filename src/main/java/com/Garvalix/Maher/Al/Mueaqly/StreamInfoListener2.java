package com.Garvalix.Maher.Al.Mueaqly;

/**
 * Receives the status of a live stream on the main thread; StreamInfo2.empty() when none could
 * be read.
 */
interface StreamInfoListener2 {
	void onMetadataLoaded(StreamInfo2 info);
}
