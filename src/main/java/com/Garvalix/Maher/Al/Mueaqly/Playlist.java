package com.Garvalix.Maher.Al.Mueaqly;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The tracks of a screen with the index of the current one, the order they play in (the list
 * order, or a shuffled one), the repeat mode and the player state. Its id is the playlist URI, e.g.
 * "Audio86865/playlist_515306_530702_86865", whose first segment is the assets folder of its
 * tracks.
 */
public class Playlist {
	private static final Random random = new Random();

	private final String id;
	private final String title;
	private final List<AudioItem> items;
	/** Item indices in play order. */
	private final List<Integer> order = new ArrayList<Integer>();
	private int currentIndex = -1;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlayerState playerState = PlayerState.Stopped;

	Playlist(String id, String title, List<AudioItem> items) {
		this.id = id;
		this.title = title;
		this.items = items;
		for (int i = 0; i < items.size(); i++) {
			order.add(i);
		}
	}

	/**
	 * A screen's tracks are expanded by its playlist manager when any of them is a remote playlist;
	 * otherwise the screen builds the playlist itself. Arrays of different lengths can't be
	 * expanded.
	 */
	public static boolean isExpandable(Context context, int trackTypesResId, int trackFilesResId) {
		Resources resources = context.getResources();
		String[] types = resources.getStringArray(trackTypesResId);
		if (types.length != resources.getStringArray(trackFilesResId).length) {
			return false;
		}
		for (String type : types) {
			if (TrackType.parse(type) == TrackType.PLAYLIST) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the caller runs on the main thread, where playlists are compared and handed over.
	 */
	public static boolean checkState() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * The assets folder: the id up to its first '/', or "" when it has none.
	 */
	public String getFolder() {
		int slash = (id == null) ? -1 : id.indexOf('/');
		return (slash < 0) ? "" : id.substring(0, slash);
	}

	public int size() {
		return items.size();
	}

	List<AudioItem> getItems() {
		return items;
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	/**
	 * Null for an index out of range.
	 */
	public AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	public String getItemUri(int index) {
		AudioItem item = getItem(index);
		return (item == null) ? null : item.getUri();
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * In shuffled order a newly chosen track moves to the front, so the others all play after it.
	 */
	public void setCurrentIndex(int index) {
		if (index != currentIndex && playOrder == PlayOrder.SHUFFLE) {
			playFirst(index);
		}
		currentIndex = index;
	}

	private void playFirst(int index) {
		if (order.remove((Integer) index)) {
			order.add(0, index);
		}
	}

	public boolean isCurrentIndex(int index) {
		return index != -1 && index == currentIndex;
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	public int indexOf(AudioItem item) {
		return items.indexOf(item);
	}

	public int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++) {
			if (uri != null && uri.equals(items.get(i).getUri())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Moves to the next track in play order. At the end of the list only ALL_TRACKS wraps to the
	 * first; and when the track ended by itself, ONE_TRACK stays on it. Returns false when there is
	 * no track to move to.
	 */
	public boolean next(AdvanceReason reason) {
		if (items.isEmpty()) {
			return false;
		}
		if (reason == AdvanceReason.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
			return true;
		}
		int position = order.indexOf(currentIndex) + 1;
		if (position >= order.size()) {
			if (repeatMode != RepeatMode.ALL_TRACKS) {
				return false;
			}
			position = 0;
		}
		currentIndex = order.get(position);
		return true;
	}

	/**
	 * Moves to the previous track in play order; before the first only ALL_TRACKS wraps to the
	 * last.
	 */
	public boolean previous() {
		int position = order.indexOf(currentIndex) - 1;
		if (position < 0) {
			if (repeatMode != RepeatMode.ALL_TRACKS || items.isEmpty()) {
				return false;
			}
			position = order.size() - 1;
		}
		currentIndex = order.get(position);
		return true;
	}

	public PlayOrder getPlayOrder() {
		return playOrder;
	}

	/**
	 * SEQUENTIAL puts the list order back; SHUFFLE takes effect with shuffle().
	 */
	public void setPlayOrder(PlayOrder playOrder) {
		this.playOrder = playOrder;
		if (playOrder == PlayOrder.SEQUENTIAL) {
			Collections.sort(order);
		}
	}

	/**
	 * A new random play order; the current track plays first in it.
	 */
	public void shuffle() {
		Collections.shuffle(order, random);
		playFirst(currentIndex);
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	public PlayerState getPlayerState() {
		return playerState;
	}

	public void setPlayerState(PlayerState playerState) {
		this.playerState = playerState;
	}

	/**
	 * The same playlist, whatever its contents now: the ids are equal.
	 */
	public boolean isSamePlaylist(Playlist other) {
		return other != null && id != null && id.equals(other.id);
	}

	/**
	 * The same playlist with the same tracks in the same list order.
	 */
	public boolean matches(Playlist other) {
		if (!isSamePlaylist(other) || other.items.size() != items.size()) {
			return false;
		}
		for (int i = 0; i < items.size(); i++) {
			if (!AudioItem.isSame(items.get(i), other.items.get(i))) {
				return false;
			}
		}
		return true;
	}

	public boolean hasSameOrder(Playlist other) {
		return other != null && order.equals(other.order);
	}
}
