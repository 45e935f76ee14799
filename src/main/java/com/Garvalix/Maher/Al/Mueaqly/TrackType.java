package com.Garvalix.Maher.Al.Mueaqly;

import java.util.Locale;

/**
 * Where a track comes from, as named in a screen's track types array ("asset", "remote", "live",
 * "playlist"): a file in the app's assets, a file on a server, a live stream, or a remote playlist
 * that the playlist manager expands into tracks.
 */
public enum TrackType {
	ASSET, REMOTE, LIVE, PLAYLIST;

	static TrackType parse(String name) {
		return valueOf(name.trim().toUpperCase(Locale.US));
	}

	public boolean isLiveStream() {
		return this == LIVE;
	}
}
