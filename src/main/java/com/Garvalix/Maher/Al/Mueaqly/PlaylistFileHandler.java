package com.Garvalix.Maher.Al.Mueaqly;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves a playlist to a JSON file in the app's files folder and loads it back, with the time it
 * was saved. A playlist manager may cancel it from another thread through state.
 */
public class PlaylistFileHandler {
	volatile CancelState state = CancelState.PENDING;
	private boolean failed;
	/** When the loaded file was saved, in milliseconds. */
	long timestamp;
	private Playlist playlist;
	private JSONObject json;

	public PlaylistFileHandler() {
	}

	public PlaylistFileHandler(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Throws FileNotFoundException when there is no such file, and IOException when it can't be
	 * read or isn't a saved playlist.
	 */
	public void load(Context context, String filename) throws IOException {
		if (!start()) {
			return;
		}
		try (InputStream in = context.openFileInput(filename)) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
			json = new JSONObject(bytes.toString("UTF-8"));
			timestamp = json.getLong("timestamp");
		} catch (JSONException e) {
			failed = true;
			throw new IOException(e);
		}
		finish();
	}

	public void save(Context context, String filename) throws IOException {
		if (!start()) {
			return;
		}
		try (FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
			JSONArray tracks = new JSONArray();
			for (AudioItem item : playlist.getItems()) {
				tracks.put(new JSONObject().put("uri", item.getUri()).put("name", item.getName())
						.put("description", item.getDescription()).put("type", item.getType().name()));
			}
			JSONObject saved = new JSONObject().put("timestamp", System.currentTimeMillis())
					.put("id", playlist.getId()).put("title", playlist.getTitle()).put("tracks", tracks);
			out.write(saved.toString().getBytes("UTF-8"));
		} catch (JSONException e) {
			failed = true;
			throw new IOException(e);
		}
		finish();
	}

	/**
	 * The playlist that load read, or null when it read none.
	 */
	public Playlist getPlaylist(Context context) {
		if (json == null) {
			return null;
		}
		List<AudioItem> items = new ArrayList<AudioItem>();
		JSONArray tracks = json.optJSONArray("tracks");
		for (int i = 0; tracks != null && i < tracks.length(); i++) {
			JSONObject track = tracks.optJSONObject(i);
			items.add(new AudioItem(track.optString("uri", null), track.optString("name", null),
					track.optString("description", null), TrackType.valueOf(track.optString("type"))));
		}
		return new Playlist(json.optString("id", null), json.optString("title", null), items);
	}

	private boolean start() {
		if (state == CancelState.CANCELLED) {
			return false;
		}
		state = CancelState.RUNNING;
		return true;
	}

	private void finish() {
		if (state != CancelState.CANCELLED) {
			state = CancelState.FINISHED;
		}
	}

	public boolean isCancelled() {
		return state == CancelState.CANCELLED;
	}

	public boolean isFailed() {
		return failed;
	}

	public boolean isPending() {
		return state == CancelState.PENDING;
	}

	public boolean isRunning() {
		return state == CancelState.RUNNING;
	}
}
