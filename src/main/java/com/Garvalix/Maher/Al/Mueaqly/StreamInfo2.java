package com.Garvalix.Maher.Al.Mueaqly;

/**
 * What a Shoutcast or Icecast server tells about a live stream when it is opened: whether it is
 * on the air, its bitrate and the song now playing. Listener counts only appear on the server's
 * status page, which is not read, so they are always 0.
 */
final class StreamInfo2 {
	/**
	 * Listeners compare against this instance by reference to tell "nothing known".
	 */
	private static final StreamInfo2 EMPTY = new StreamInfo2("", 0, 0);

	private final String songTitle;
	private final int status;
	private final int bitrate;

	StreamInfo2(String songTitle, int status, int bitrate) {
		this.songTitle = songTitle;
		this.status = status;
		this.bitrate = bitrate;
	}

	static StreamInfo2 empty() {
		return EMPTY;
	}

	/**
	 * The StreamTitle of the stream's metadata, or "" when it sent none.
	 */
	String getSongTitle() {
		return songTitle;
	}

	/**
	 * 1 when the stream answered, 0 otherwise.
	 */
	int getStatus() {
		return status;
	}

	int getCurrentListeners() {
		return 0;
	}

	int getUniqueListeners() {
		return 0;
	}

	int getPeakListeners() {
		return 0;
	}

	int getMaxListeners() {
		return 0;
	}

	/**
	 * In kbps, from the icy-br header; 0 when the header is missing.
	 */
	int getBitrate() {
		return bitrate;
	}
}
