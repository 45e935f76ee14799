package com.Garvalix.Maher.Al.Mueaqly;

/**
 * Receives the tags of a track file on the main thread.
 */
interface TrackInfoListener2 {
	void onTrackInfo(TrackInfo info);
}
