package com.Garvalix.Maher.Al.Mueaqly;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * Reads tag metadata from an asset file descriptor off the main thread and delivers it to the
 * listener unless the task is cancelled.
 */
public final class MetadataLoaderTask extends AsyncTask implements BackgroundTask {
    private MetadataListener callback;

    public MetadataLoaderTask(MetadataListener metadataLoadedListener) {
        this.callback = metadataLoadedListener;
    }

    /**
     * Only the first descriptor is read. A null first entry, or any runtime error while reading,
     * yields TrackMetadata.empty().
     */
    private static TrackMetadata loadMetadata(AssetFileDescriptor... assetFileDescriptors) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        if (assetFileDescriptors[0] != null) {
            try {
                AssetFileDescriptor audioAssetFileDescriptor = assetFileDescriptors[0];
                mediaMetadataRetriever.setDataSource(audioAssetFileDescriptor.getFileDescriptor(), audioAssetFileDescriptor.getStartOffset(), audioAssetFileDescriptor.getLength());
                // Key numbers follow MediaMetadataRetriever: 7 title, 2 artist, 13 album artist, 1
                // album, 8 year, 9 duration, 6 genre. Album artist is used when artist is absent.
                return new TrackMetadataBuilder().setTitle(mediaMetadataRetriever.extractMetadata(7)).setArtist(mediaMetadataRetriever.extractMetadata(2) != null ? mediaMetadataRetriever.extractMetadata(2) : mediaMetadataRetriever.extractMetadata(13)).setAlbum(mediaMetadataRetriever.extractMetadata(1)).setYear(mediaMetadataRetriever.extractMetadata(8)).setDuration(mediaMetadataRetriever.extractMetadata(9)).setGenre(mediaMetadataRetriever.extractMetadata(6)).build();
            } catch (IllegalArgumentException illegalArgumentException) {
                illegalArgumentException.printStackTrace();
            } catch (RuntimeException runtimeException) {
                runtimeException.printStackTrace();
            } finally {
                // Runs on every path, including the successful return.
                mediaMetadataRetriever.release();
            }
        }
        return TrackMetadata.empty();
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        return loadMetadata((AssetFileDescriptor[]) objArr);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        TrackMetadata metadata = (TrackMetadata) obj;
        if (!isCancelled() && this.callback != null) {
            this.callback.onTrackMetadataLoaded(metadata);
        }
    }

    @Override
    protected final void onCancelled() {
        // Dropping the listener means a cancelled task no longer holds it.
        this.callback = null;
    }
}
