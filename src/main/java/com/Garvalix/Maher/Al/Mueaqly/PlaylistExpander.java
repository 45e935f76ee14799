package com.Garvalix.Maher.Al.Mueaqly;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist from a screen's track arrays (files, titles, descriptions, types), in a screen
 * or in its playlist manager service, where another thread may cancel the build. The build expands
 * each entry of type playlist into the tracks of the M3U list at its address.
 */
public class PlaylistExpander {
	private static final int TIMEOUT_MS = 10000;
	/** The app's assets, for lists at an asset path; kept from the screen that built a playlist. */
	private static AssetManager assets;
	private String id;
	private String title;
	private final List<AudioItem> items = new ArrayList<AudioItem>();
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlaylistBuildMode buildMode;
	private String owner;
	private volatile CancelState state = CancelState.PENDING;
	private volatile HttpURLConnection connection;

	public PlaylistExpander(Context context) {
		assets = context.getAssets();
	}

	public PlaylistExpander(String id, String title) {
		this.id = id;
		this.title = title;
	}

	public PlaylistExpander setUri(String uri) {
		id = uri;
		return this;
	}

	public PlaylistExpander setResources(Context context, int filesResId, int titlesResId,
			int descriptionsResId, int trackTypesResId) {
		Resources resources = context.getResources();
		return addTracks(resources.getStringArray(filesResId), resources.getStringArray(titlesResId),
				resources.getStringArray(descriptionsResId), resources.getStringArray(trackTypesResId));
	}

	/**
	 * One track per file; a missing title or description is left null.
	 */
	public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
		for (int i = 0; i < files.length; i++) {
			items.add(new AudioItem(files[i], (i < titles.length) ? titles[i] : null,
					(i < descriptions.length) ? descriptions[i] : null, TrackType.parse(trackTypes[i])));
		}
		return this;
	}

	public PlaylistExpander setBuildMode(PlaylistBuildMode buildMode) {
		this.buildMode = buildMode;
		return this;
	}

	public PlaylistExpander setPlayOrder(PlayOrder playOrder) {
		this.playOrder = playOrder;
		return this;
	}

	public PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	public PlaylistExpander setOwner(String owner) {
		this.owner = owner;
		return this;
	}

	/**
	 * Null when there is no playlist URI, a list can't be read or names no track, or the build was
	 * cancelled. A shuffled order is shuffled once built.
	 */
	public Playlist build() {
		synchronized (this) {
			if (id == null || state == CancelState.CANCELLED) {
				return null;
			}
			state = CancelState.RUNNING;
		}
		List<AudioItem> tracks = new ArrayList<AudioItem>();
		for (AudioItem item : items) {
			if (item.getType() != TrackType.PLAYLIST) {
				tracks.add(item);
				continue;
			}
			try {
				List<AudioItem> listed = readList(item.getUri());
				if (listed.isEmpty()) {
					throw new IOException("No track in " + item.getUri());
				}
				tracks.addAll(listed);
			} catch (IOException e) {
				e.printStackTrace();
				if (state != CancelState.CANCELLED) {
					state = CancelState.FINISHED;
				}
				return null;
			}
		}
		Playlist playlist = new Playlist(id, title, tracks);
		playlist.setRepeatMode(repeatMode);
		playlist.setPlayOrder(playOrder);
		if (playOrder == PlayOrder.SHUFFLE) {
			playlist.shuffle();
		}
		if (state == CancelState.CANCELLED) {
			return null;
		}
		state = CancelState.FINISHED;
		return playlist;
	}

	/** Also hangs up a list being fetched, so that the build ends at once. */
	public void cancel() {
		synchronized (this) {
			state = CancelState.CANCELLED;
		}
		HttpURLConnection current = connection;
		if (current != null) {
			current.disconnect();
		}
	}

	public boolean isCancelled() {
		return state == CancelState.CANCELLED;
	}

	public boolean isPending() {
		return state == CancelState.PENDING;
	}

	public boolean isRunning() {
		return state == CancelState.RUNNING;
	}

	/**
	 * Starts from these tracks, ahead of any that addTracks appends.
	 */
	public PlaylistExpander setTracks(List<AudioItem> tracks) {
		items.clear();
		items.addAll(tracks);
		return this;
	}

	public boolean isFinished() {
		return state == CancelState.FINISHED;
	}

	/**
	 * Reads an M3U list: a track a line, its title from the #EXTINF line before it, other '#' lines
	 * skipped. A URL is fetched over HTTP; anything else is a path in the assets folder of the
	 * playlist. A relative line resolves against the list's address.
	 */
	private List<AudioItem> readList(String address) throws IOException {
		boolean remote = isHttp(address);
		InputStream in;
		if (remote) {
			HttpURLConnection http = (HttpURLConnection) new URL(address).openConnection();
			connection = http;
			http.setConnectTimeout(TIMEOUT_MS);
			http.setReadTimeout(TIMEOUT_MS);
			int code = http.getResponseCode();
			if (code / 100 != 2) {
				connection = null;
				http.disconnect();
				throw new IOException(address + " answered " + code);
			}
			in = http.getInputStream();
		} else {
			// The assets folder is the playlist id's first segment, as Playlist.getFolder gives it.
			int slash = id.indexOf('/');
			in = assets.open(slash < 0 ? address : id.substring(0, slash + 1) + address);
		}
		List<AudioItem> tracks = new ArrayList<AudioItem>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			String trackTitle = null;
			for (String line; (line = reader.readLine()) != null;) {
				line = line.trim();
				if (state == CancelState.CANCELLED) {
					throw new IOException("Cancelled");
				} else if (line.startsWith("#EXTINF:")) {
					trackTitle = line.substring(line.indexOf(',') + 1).trim();
				} else if (line.length() > 0 && !line.startsWith("#")) {
					String uri = remote ? new URL(new URL(address), line).toString()
							: (line.contains("://") ? line : address.substring(0, address.lastIndexOf('/') + 1) + line);
					tracks.add(new AudioItem(uri, trackTitle, null, isHttp(uri) ? TrackType.REMOTE : TrackType.ASSET));
					trackTitle = null;
				}
			}
		} finally {
			reader.close();
			connection = null;
		}
		return tracks;
	}

	private static boolean isHttp(String address) {
		return address.startsWith("http://") || address.startsWith("https://");
	}
}
