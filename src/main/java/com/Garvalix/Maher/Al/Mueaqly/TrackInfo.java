package com.Garvalix.Maher.Al.Mueaqly;

/**
 * The tags read from a track file. A tag the file lacks is null.
 */
final class TrackInfo {
	private static final TrackInfo EMPTY = new TrackInfo("", "", "", "");

	private final String title;
	private final String artist;
	private final String album;
	private final String year;

	TrackInfo(String title, String artist, String album, String year) {
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.year = year;
	}

	/**
	 * What a lookup delivers when the file could not be read: every tag blank.
	 */
	static TrackInfo empty() {
		return EMPTY;
	}

	String getTitle() {
		return title;
	}

	String getArtist() {
		return artist;
	}

	String getAlbum() {
		return album;
	}

	String getYear() {
		return year;
	}
}
