package com.Garvalix.Maher.Al.Mueaqly;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Reads the tags of a track that is not in the assets, a local file or a file on a server, off the
 * main thread and delivers them to the listener unless the task is cancelled.
 */
final class FileTrackInfoTask extends AsyncTask<String, Void, TrackInfo> implements TrackInfoTask {
	private TrackInfoListener2 listener;

	FileTrackInfoTask(TrackInfoListener2 listener) {
		this.listener = listener;
	}

	/**
	 * Only the first path or URL is read. A null entry, or any error while reading, yields
	 * TrackInfo.empty().
	 */
	@Override
	protected TrackInfo doInBackground(String... uris) {
		if (uris == null || uris.length == 0 || uris[0] == null) {
			return TrackInfo.empty();
		}
		String uri = uris[0];
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				// A URL must go with headers (none here) or the retriever takes it for a file path.
				retriever.setDataSource(uri, new HashMap<String, String>());
			} else if (uri.startsWith("file://")) {
				retriever.setDataSource(Uri.parse(uri).getPath());
			} else {
				retriever.setDataSource(uri);
			}
			// The album artist stands in when the artist tag is absent.
			String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			if (artist == null) {
				artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
			}
			return new TrackInfo(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
					artist,
					retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
					retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				// Nothing more to free.
			}
		}
		return TrackInfo.empty();
	}

	@Override
	protected void onPostExecute(TrackInfo info) {
		if (!isCancelled() && listener != null) {
			listener.onTrackInfo(info);
		}
	}

	@Override
	protected void onCancelled() {
		// A cancelled task no longer holds the listener.
		listener = null;
	}
}
