/*
 * Reads tag data from an audio asset on a background thread and passes the resulting TrackInfo to
 * a listener on the main thread, unless the task was cancelled. Callers pass an
 * AssetFileDescriptor to execute. Cancelling clears the listener, so a result that arrives later
 * is dropped.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataLoaderTask extends AsyncTask implements TrackInfoTask {
    private TrackInfoListener2 callback;

    public MetadataLoaderTask(TrackInfoListener2 metadataLoadedListener) {
        this.callback = metadataLoadedListener;
    }

    /**
     * Only the first descriptor is read. A null first entry, or any runtime error while reading,
     * yields TrackInfo.empty().
     */
    private static TrackInfo loadMetadata(AssetFileDescriptor... assetFileDescriptors) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        // An empty argument array throws ArrayIndexOutOfBoundsException here, before any check
        // runs.
        if (assetFileDescriptors[0] != null) {
            try {
                AssetFileDescriptor audioAssetFileDescriptor = assetFileDescriptors[0];
                mediaMetadataRetriever.setDataSource(audioAssetFileDescriptor.getFileDescriptor(), audioAssetFileDescriptor.getStartOffset(), audioAssetFileDescriptor.getLength());
                // Reads MediaMetadataRetriever's title, artist, album and year keys. For the
                // second argument, artist is used when it is present, and album artist is the
                // fallback when artist is null.
                return new TrackInfo(mediaMetadataRetriever.extractMetadata(7), mediaMetadataRetriever.extractMetadata(2) != null ? mediaMetadataRetriever.extractMetadata(2) : mediaMetadataRetriever.extractMetadata(13), mediaMetadataRetriever.extractMetadata(1), mediaMetadataRetriever.extractMetadata(8));
            } catch (IllegalArgumentException illegalArgumentException) {
                illegalArgumentException.printStackTrace();
            } catch (RuntimeException runtimeException) {
                runtimeException.printStackTrace();
            } finally {
                try {
                    // The finally block runs after the return value is built, so the retriever is
                    // released on success, on a caught exception and when the first entry is null.
                    mediaMetadataRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return TrackInfo.empty();
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        return loadMetadata((AssetFileDescriptor[]) objArr);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        TrackInfo metadata = (TrackInfo) obj;
        // Both checks are needed: a result can still arrive after cancel, and onCancelled also
        // sets the callback to null.
        if (!isCancelled() && this.callback != null) {
            this.callback.onTrackInfo(metadata);
        }
    }

    @Override
    protected final void onCancelled() {
        // Dropping the listener also releases the caller that registered it, so a cancelled task
        // holds no reference to it.
        this.callback = null;
    }
}
