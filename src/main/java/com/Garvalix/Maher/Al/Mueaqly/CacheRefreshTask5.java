/*
 * Background pass that brings the cache service's per-item entries in line with the playback
 * service, then refreshes the list adapter on the UI thread if anything changed. Without a
 * playback service it only clears complete flags. With one, it clears complete flags, downloads
 * queued items, stops stale playing or streaming markers, and marks the current item of this
 * playlist as streaming, playing or paused.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask5 extends AsyncTask {
    /**
     * Not set by a constructor, so it must be assigned before execute(); doInBackground reads it
     * on the worker thread without a null check.
     */
    Audio86877 audio;

    @Override
    protected final Object doInBackground(final Object... params) {
        if (audio.playlist == null || audio.audioCacheService == null) {
            // When either the playlist or the cache service is missing, the result is false, so
            // onPostExecute does no adapter refresh.
            return Boolean.valueOf(audio.playlist != null && audio.audioCacheService != null ? false : false);
        }
        boolean hasChanges = false;
        // Both network flags are sampled once per pass, so a network change during the loop does
        // not affect this run.
        boolean useHttps = NetworkUtils.isWifiAvailable();
        boolean useLocalCache = NetworkUtils.isMobileAvailable();

        // Without a playback service only complete cache entries are released
        if (audio.audioService == null) {
            int playlistSize = audio.playlist.size();

            for (int i = 0; i < playlistSize; i++) {
                // Cancellation is checked before each item, so a cancelled pass stops early and
                // returns the changes made so far.
                if (isCancelled()) break;

                AudioItem item = audio.playlist.getItem(i);
                if (item == null) continue;

                String url = item.getUri();
                // An entry counts here only if it exists and is complete; it is left alone when
                // the Wi-Fi flag is set and Audio86877.isItemInUse reports the URL.
                if (audio.audioCacheService.contains(url) && audio.audioCacheService.getItem(url).isComplete()
                        && !(useHttps && Audio86877.isItemInUse(audio, url))) {
                    audio.audioCacheService.setComplete(url, false);
                    hasChanges = true;
                }
            }
            return Boolean.valueOf(hasChanges);
        }

        // Check if current audio is from this playlist
        boolean isPlayingThisPlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());

        // When the service is playing another playlist, the current item becomes
        // AudioItem.empty(), and the later status block also needs isPlayingThisPlaylist, so the
        // service's state is written to no entry.
        AudioItem currentItem = isPlayingThisPlaylist
            ? audio.audioService.getCurrentItem()
            : AudioItem.empty();

        int playlistSize = audio.playlist.size();

        for (int i = 0; i < playlistSize; i++) {
            if (isCancelled()) break;

            AudioItem item = audio.playlist.getItem(i);
            if (item == null) continue;
            
            String url = item.getUri();
            boolean isCurrentAudioUrl = AudioItem.isSame(item, currentItem);

            if (audio.audioCacheService.contains(url)) {
                CacheItem cacheItem = audio.audioCacheService.getItem(url);

                if (cacheItem.isComplete()) {
                    // Same rule as the no-service branch: a complete entry keeps its flag only
                    // while the Wi-Fi flag is set and the item is in use.
                    boolean isInUse = useHttps && Audio86877.isItemInUse(audio, url);
                    if (!isInUse) {
                        audio.audioCacheService.setComplete(url, false);
                        hasChanges = true;
                    }
                }

                CacheState currentState = cacheItem.getState();

                // Queued entries of uncached downloadable items are downloaded without setting
                // hasChanges.
                if (useLocalCache && currentState == CacheState.QUEUED) {
                    if (item.isDownloadable() && !audio.audioCacheService.isCached(url)) {
                        audio.audioCacheService.download(item.getUri(), false, false);
                    }
                } else if ((currentState == CacheState.PLAYING ||
                           currentState == CacheState.STREAMING) &&
                          (!isPlayingThisPlaylist || !isCurrentAudioUrl)) {
                    audio.audioCacheService.setStatus(url, CacheState.STOPPED);
                    hasChanges = true;
                }
            }

            // Runs whether or not the URL has a cache entry; a paused item gets PAUSED, and an
            // item that is neither playing nor paused is left unchanged.
            if (isPlayingThisPlaylist && isCurrentAudioUrl) {
                if (audio.audioService.isPlaying()) {
                    if (audio.audioService.isStreaming()) {
                        audio.audioCacheService.setStatus(url, CacheState.STREAMING);
                        hasChanges = true;
                    } else {
                        audio.audioCacheService.setStatus(url, CacheState.PLAYING);
                        hasChanges = true;
                    }
                } else if (audio.audioService.isPaused()) {
                    audio.audioCacheService.setStatus(url, CacheState.PAUSED);
                    hasChanges = true;
                }
            }
        }
        return Boolean.valueOf(hasChanges);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(final Object result) {
        Boolean hasChanges = (Boolean) result;
        // The Boolean comes from doInBackground, which returns a non-null value on every path, and
        // notifyDataSetChanged is called only when at least one entry was changed.
        if (!isCancelled() && hasChanges.booleanValue()) {
            BaseAdapter adapter =
                (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
