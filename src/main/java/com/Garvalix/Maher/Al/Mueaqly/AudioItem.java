package com.Garvalix.Maher.Al.Mueaqly;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: its file or URL, the name the list shows, a description, where it
 * comes from, and the tags (title, album, artist) read from the file once known.
 */
public class AudioItem implements Parcelable {
	private final String uri;
	private final String name;
	private final String description;
	private final TrackType type;
	private String title;
	private String album;
	private String artist;

	AudioItem(String uri, String name, String description, TrackType type) {
		this.uri = uri;
		this.name = name;
		this.description = description;
		this.type = type;
	}

	public String getUri() {
		return uri;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public TrackType getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getAlbum() {
		return album;
	}

	public String getArtist() {
		return artist;
	}

	public boolean isAsset() {
		return type == TrackType.ASSET;
	}

	/**
	 * Only a file on a server can be downloaded to the cache.
	 */
	public boolean isDownloadable() {
		return type == TrackType.REMOTE;
	}

	/**
	 * A track that is not in the app's assets has an address worth sharing.
	 */
	public boolean showsUri() {
		return type != TrackType.ASSET;
	}

	/**
	 * An item that is no track, standing for "none".
	 */
	public static AudioItem empty() {
		return new AudioItem(null, null, null, TrackType.ASSET);
	}

	/**
	 * Both null, or the same file from the same source.
	 */
	public static boolean isSame(AudioItem a, AudioItem b) {
		if (a == null || b == null) {
			return a == b;
		}
		return a.type == b.type && (a.uri == null ? b.uri == null : a.uri.equals(b.uri));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(name);
		out.writeString(description);
		out.writeString(type.name());
		out.writeString(title);
		out.writeString(album);
		out.writeString(artist);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(),
					TrackType.valueOf(in.readString()));
			item.title = in.readString();
			item.album = in.readString();
			item.artist = in.readString();
			return item;
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};

	private String year;

	public String getYear() {
		return year;
	}
}
