package com.Garvalix.Maher.Al.Mueaqly;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist from a screen's track arrays (files, titles, descriptions, types), in a screen
 * or in its playlist manager service, where another thread may cancel the build.
 */
public class PlaylistExpander {
	private String id;
	private String title;
	private final List<AudioItem> items = new ArrayList<AudioItem>();
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlaylistBuildMode buildMode;
	private String owner;
	private volatile CancelState state = CancelState.PENDING;

	public PlaylistExpander(Context context) {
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
	 * Null when there is no playlist URI or the build was cancelled. A shuffled order is shuffled
	 * once built.
	 */
	public Playlist build() {
		if (id == null || state == CancelState.CANCELLED) {
			return null;
		}
		state = CancelState.RUNNING;
		Playlist playlist = new Playlist(id, title, items);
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

	public void cancel() {
		state = CancelState.CANCELLED;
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
}
