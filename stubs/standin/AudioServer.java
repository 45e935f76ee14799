package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Stand-in for the app's audio server, which can't be had: serves the files of one folder over
 * HTTP on loopback (playlists, tracks) and plays a live stream as a Shoutcast or Icecast server
 * would, for a path whose file NAME.icy describes it (name, bitrate, title, audio file): icy-*
 * headers, and the audio with a StreamTitle metadata block every icy-metaint bytes. The port is
 * the setting standin.port (8765 by default), the one that the track arrays name.
 */
public final class AudioServer {
	public static final int PORT = Integer.getInteger("standin.port", 8765);
	public static final File FILES = new File(System.getProperty("standin.dir", "stubs/standin/files"));
	private static final int METAINT = 1024;
	private static final int STREAM_BLOCKS = 64;
	private static HttpServer server;

	private AudioServer() {
	}

	/** Serves folder, replacing what was served before. */
	public static synchronized void start(final File folder) throws IOException {
		stop();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		server.createContext("/", exchange -> serve(folder, exchange));
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void serve(File folder, HttpExchange exchange) throws IOException {
		try {
			String name = exchange.getRequestURI().getPath().substring(1);
			File file = new File(folder, name);
			File stream = new File(folder, name + ".icy");
			if (name.length() > 0 && file.isFile()) {
				exchange.getResponseHeaders().set("Content-Type", contentType(name));
				exchange.sendResponseHeaders(200, file.length());
				exchange.getResponseBody().write(Files.readAllBytes(file.toPath()));
			} else if (name.length() > 0 && stream.isFile()) {
				playStream(folder, stream, exchange);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
		} catch (IOException e) {
			// The listener hung up.
		} finally {
			exchange.close();
		}
	}

	private static void playStream(File folder, File description, HttpExchange exchange) throws IOException {
		Properties stream = new Properties();
		try (InputStream in = new FileInputStream(description)) {
			stream.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
		}
		byte[] audio = Files.readAllBytes(new File(folder, stream.getProperty("audio")).toPath());
		boolean withMetadata = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
		exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
		exchange.getResponseHeaders().set("icy-name", stream.getProperty("name"));
		exchange.getResponseHeaders().set("icy-br", stream.getProperty("bitrate"));
		if (withMetadata) {
			exchange.getResponseHeaders().set("icy-metaint", String.valueOf(METAINT));
		}
		exchange.sendResponseHeaders(200, 0);
		OutputStream out = exchange.getResponseBody();
		byte[] metadata = metadataBlock("StreamTitle='" + stream.getProperty("title") + "';");
		int offset = 0;
		for (int block = 0; block < STREAM_BLOCKS; block++) {
			for (int i = 0; i < METAINT; i++, offset = (offset + 1) % audio.length) {
				out.write(audio[offset]);
			}
			if (withMetadata) {
				out.write(metadata);
			}
			out.flush();
		}
	}

	/** A length byte counting 16-byte units, then the text padded with zeros. */
	private static byte[] metadataBlock(String text) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		int units = (bytes.length + 15) / 16;
		byte[] block = new byte[1 + units * 16];
		block[0] = (byte) units;
		System.arraycopy(bytes, 0, block, 1, bytes.length);
		return block;
	}

	private static String contentType(String name) {
		if (name.endsWith(".m3u")) {
			return "audio/x-mpegurl";
		}
		return name.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
	}
}
