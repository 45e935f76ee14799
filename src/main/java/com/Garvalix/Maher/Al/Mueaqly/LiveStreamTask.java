package com.Garvalix.Maher.Al.Mueaqly;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens a live stream off the main thread and reads what a Shoutcast or Icecast server sends with
 * it: the icy-* response headers and the first block of in-stream metadata, which holds the song
 * now playing. The result goes to the listener unless the task is cancelled.
 */
final class LiveStreamTask extends AsyncTask<String, Void, StreamInfo2> implements TrackInfoTask {
	private static final int TIMEOUT_MS = 10000;
	/** The metadata block length is sent in units of 16 bytes. */
	private static final int METADATA_UNIT = 16;
	private static final String TITLE_START = "StreamTitle='";

	private StreamInfoListener2 listener;

	LiveStreamTask(StreamInfoListener2 listener) {
		this.listener = listener;
	}

	/**
	 * Only the first URL is read. A stream that does not answer with 2xx, or answers without any
	 * icy-* header (not a Shoutcast or Icecast stream), yields StreamInfo2.empty().
	 */
	@Override
	protected StreamInfo2 doInBackground(String... urls) {
		if (urls == null || urls.length == 0 || urls[0] == null) {
			return StreamInfo2.empty();
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			// Asks the server to interleave metadata blocks with the audio, every icy-metaint bytes.
			connection.setRequestProperty("Icy-MetaData", "1");
			int code = connection.getResponseCode();
			if (code < 200 || code >= 300) {
				return StreamInfo2.empty();
			}
			String name = connection.getHeaderField("icy-name");
			String bitrate = connection.getHeaderField("icy-br");
			String metaint = connection.getHeaderField("icy-metaint");
			if (name == null && bitrate == null && metaint == null) {
				return StreamInfo2.empty();
			}
			String songTitle = "";
			int interval = parseLeadingInt(metaint);
			if (interval > 0 && !isCancelled()) {
				songTitle = readSongTitle(connection.getInputStream(), interval);
			}
			return new StreamInfo2(songTitle, 1, parseLeadingInt(bitrate));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return StreamInfo2.empty();
	}

	@Override
	protected void onPostExecute(StreamInfo2 info) {
		if (!isCancelled() && listener != null) {
			listener.onMetadataLoaded(info);
		}
	}

	@Override
	protected void onCancelled() {
		// A cancelled task no longer holds the listener.
		listener = null;
	}

	/**
	 * Skips interval bytes of audio, then reads one metadata block: a length byte (times 16) and
	 * that many bytes of text such as "StreamTitle='Artist - Song';StreamUrl='';", padded with
	 * zeros. An empty block gives "".
	 */
	private static String readSongTitle(InputStream in, int interval) throws IOException {
		skipFully(in, interval);
		int length = in.read();
		if (length <= 0) {
			return "";
		}
		byte[] block = new byte[length * METADATA_UNIT];
		readFully(in, block);
		String metadata = new String(block, "UTF-8");
		int start = metadata.indexOf(TITLE_START);
		if (start < 0) {
			return "";
		}
		start += TITLE_START.length();
		// The title may itself hold apostrophes, so it ends at "';", or at the last quote.
		int end = metadata.indexOf("';", start);
		if (end < 0) {
			end = metadata.lastIndexOf('\'');
		}
		if (end < start) {
			return "";
		}
		return metadata.substring(start, end).trim();
	}

	private static void skipFully(InputStream in, int count) throws IOException {
		byte[] buffer = new byte[Math.min(count, 8192)];
		int left = count;
		while (left > 0) {
			int read = in.read(buffer, 0, Math.min(left, buffer.length));
			if (read < 0) {
				throw new IOException("Stream ended before its metadata");
			}
			left -= read;
		}
	}

	private static void readFully(InputStream in, byte[] buffer) throws IOException {
		int offset = 0;
		while (offset < buffer.length) {
			int read = in.read(buffer, offset, buffer.length - offset);
			if (read < 0) {
				throw new IOException("Stream ended inside its metadata");
			}
			offset += read;
		}
	}

	/**
	 * The number a header starts with ("128" and "128,128" both give 128), or 0.
	 */
	private static int parseLeadingInt(String value) {
		if (value == null) {
			return 0;
		}
		String text = value.trim();
		int end = 0;
		while (end < text.length() && Character.isDigit(text.charAt(end))) {
			end++;
		}
		if (end == 0) {
			return 0;
		}
		try {
			return Integer.parseInt(text.substring(0, end));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
