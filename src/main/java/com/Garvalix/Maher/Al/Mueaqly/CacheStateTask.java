/*
 * Keeps the owner's cache entries in step with its playlist, the network and the playback service
 * in the background. It notifies the list adapter afterwards if anything changed. With a service
 * present, each playlist item is checked in order. Complete flags that no longer hold are cleared,
 * queued items not yet cached start downloading, stale playing or streaming marks are stopped, and
 * the current track takes the service's state. Without a service only the complete flags are
 * checked. The change flag travels as a Boolean from doInBackground to onPostExecute.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateTask extends AsyncTask {
    /**
     * Has to be assigned before execute(). Neither callback checks it for null.
     */
    Audio86878 owner;

    @Override
    protected final Object doInBackground(Object[] notUsed) {
        // Becomes true on any status or complete-flag change. A started download does not set it.
        boolean contentChanged = false;

        // Without a playlist or a cache service there is nothing to sync, so the result is false.
        if ((owner.playlist == null) || (owner.audioCacheService == null)) {
            return new Boolean(contentChanged);
        }

        // Read once, so every item in one pass uses the same network state.
        final boolean onWiFi = NetworkUtils.isWifiAvailable();
        final boolean downloadAllowed = NetworkUtils.isMobileAvailable();

        // First branch: playback service available
        if (owner.audioService != null) {
            // Check if the active service playlist matches the UI playlist
            final Playlist servicePlaylist = owner.audioService.getPlaylist();
            final boolean playlistMatches = owner.playlist.matches(servicePlaylist);
            // When the playlists differ, currentItem is the empty item and the final sync block is
            // skipped, because playlistMatches is false.
            final AudioItem currentItem = playlistMatches ? owner.audioService.getCurrentItem() : AudioItem.empty();

            final int size = owner.playlist.size();

            for (int i = 0; i < size; i++) {
                // A cancel stops the walk between items. onPostExecute then discards the partial
                // result.
                if (isCancelled()) {
                    break;
                }

                final AudioItem item = owner.playlist.getItem(i);

                // Null entries are passed over silently.
                if (item != null) {
                    final String key = item.getUri();
                    final boolean isCurrent = AudioItem.isSame(item, currentItem);
                    CacheItem cacheItem;
                    CacheState state;

                    // Handle cached items
                    if (owner.audioCacheService.contains(key)) {
                        cacheItem = owner.audioCacheService.getItem(key);

                        // Clear the complete flag unless both checks pass
                        if (cacheItem.isComplete() && !(onWiFi && owner.isCachedFileAvailable(key))) {
                            owner.audioCacheService.setComplete(key, false);
                            contentChanged = true;
                        }

                        state = cacheItem.getState();

                        // A queued entry starts downloading only when downloads are allowed, the
                        // item is downloadable and it is not yet cached.
                        if (downloadAllowed && (state == CacheState.QUEUED)) {
                            if (item.isDownloadable() && !owner.audioCacheService.isCached(key)) {
                                owner.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) {
                            if (!playlistMatches || !isCurrent) {
                                owner.audioCacheService.setStatus(key, CacheState.STOPPED);
                                contentChanged = true;
                            }
                        }
                    }

                    // Sync current track state from service
                    if (playlistMatches && isCurrent) {
                        // A service that is neither playing nor paused leaves the current track's
                        // status unchanged and does not set contentChanged.
                        if (owner.audioService.isPlaying()) {
                            if (owner.audioService.isStreaming()) {
                                owner.audioCacheService.setStatus(key, CacheState.STREAMING);
                            } else {
                                owner.audioCacheService.setStatus(key, CacheState.PLAYING);
                            }
                            contentChanged = true;
                        } else if (owner.audioService.isPaused()) {
                            owner.audioCacheService.setStatus(key, CacheState.PAUSED);
                            contentChanged = true;
                        }
                    }
                }
            }
        }
        // Second branch: no playback service, handle invalid cached items only
        else {
            // With no playback service nothing is playing, so only stale complete flags are
            // cleared.
            final int size = owner.playlist.size();

            for (int i = 0; i < size; i++) {
                if (isCancelled()) {
                    break;
                }

                final AudioItem item = owner.playlist.getItem(i);

                if (item == null) {
                    continue;
                }

                final String key = item.getUri();

                if (owner.audioCacheService.contains(key)) {
                    final CacheItem cacheItem = owner.audioCacheService.getItem(key);

                    if (cacheItem.isComplete() && !(onWiFi && owner.isCachedFileAvailable(key))) {
                        owner.audioCacheService.setComplete(key, false);
                        contentChanged = true;
                    }
                }
            }
        }

        return new Boolean(contentChanged);
    }

    /**
     * Nothing to undo here. After a cancel, AsyncTask runs this in place of onPostExecute.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        final Boolean contentChanged = (Boolean) result;

        // Checking isCancelled again drops a change that arrived after a late cancel. The cast
        // relies on doInBackground returning a Boolean on every path.
        if (!isCancelled() && contentChanged) {
            final BaseAdapter adapter = (BaseAdapter) owner
                    .getListAdapter();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
