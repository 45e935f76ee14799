/*
 * Makes one background pass over the activity's playlist and updates each item's cache-service
 * entry, first against network availability and then, if a playback service is bound, against what
 * that service is playing or pausing. doInBackground does the work and returns a Boolean.
 * onPostExecute runs on the main thread and tells the list adapter to redraw only when that
 * Boolean is true and the task was not cancelled. The loops check isCancelled before each item, so
 * a cancel stops the pass part way through.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entries of the shown playlist in line with the player state; yields whether the list must be redrawn.
final class CacheRefreshTask extends AsyncTask {
    /**
     * Must be assigned before the task is executed: the constructor leaves it null, and
     * doInBackground dereferences it at once.
     */
    Audio86886 activity;

    CacheRefreshTask() {
    }

    protected final Object doInBackground(Object[] args) {
        boolean needsRefresh = false;
        // Without a playlist or a cache service there is nothing to reconcile, so the task reports
        // that no redraw is needed.
        if (activity.playlist == null || activity.audioCacheService == null) {
            if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return Boolean.valueOf(false);
        }
        // Both network checks are read once before the loop, so every item is judged against the
        // same snapshot.
        boolean wifiAvailable = NetworkUtils.isWifiAvailable();
        boolean networkAvailable = NetworkUtils.isAvailable();
        if (activity.audioService != null) {
            // When the service holds another playlist, the empty item is used for comparison, and
            // isPlayingCurrent is false, which keeps every status update in the block below from
            // running.
            boolean isPlayingCurrent = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
            AudioItem currentItem = isPlayingCurrent ? activity.audioService.getCurrentItem() : AudioItem.empty();
            int playlistSize = activity.playlist.size();
            int i = 0;
            while (i < playlistSize && !isCancelled()) {
                AudioItem item = activity.playlist.getItem(i);
                // Null slots are skipped, but the index still advances.
                if (item != null) {
                    String key = item.getUri();
                    boolean isCurrentItem = AudioItem.isSame(item, currentItem);
                    if (activity.audioCacheService.contains(key)) {
                        CacheItem cacheItem = activity.audioCacheService.getItem(key);
                        // A complete entry is unmarked unless Wi-Fi is available and its file is
                        // in the cache.
                        if (cacheItem.isComplete() && (!wifiAvailable || !activity.isCached(key))) {
                            activity.audioCacheService.setComplete(key, false);
                            needsRefresh = true;
                        }
                        CacheState state = cacheItem.getState();
                        // A queued entry starts downloading only when the network is available,
                        // and only for a downloadable, non-asset item.
                        if (networkAvailable && state == CacheState.QUEUED) {
                            if (item.isDownloadable() && !item.isAsset()) {
                                activity.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isPlayingCurrent || !isCurrentItem)) {
                            activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                            needsRefresh = true;
                        }
                    }
                    // Runs whether or not the item already has a cache entry. While the service
                    // plays or is paused, the current item's status is rewritten and needsRefresh
                    // is set on every pass, so the list redraws after each run. When the service
                    // is neither playing nor paused, the status is left as set above.
                    if (isPlayingCurrent && isCurrentItem) {
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.audioCacheService.setStatus(key, CacheState.STREAMING);
                                needsRefresh = true;
                            } else {
                                activity.audioCacheService.setStatus(key, CacheState.PLAYING);
                                needsRefresh = true;
                            }
                        } else if (activity.audioService.isPaused()) {
                            activity.audioCacheService.setStatus(key, CacheState.PAUSED);
                            needsRefresh = true;
                        }
                    }
                }
                i++;
            }
        } else {
            // With no playback service, only the completeness check runs; queued downloads and
            // playing states are left untouched.
            int playlistSize = activity.playlist.size();
            int i = 0;
            while (i < playlistSize && !isCancelled()) {
                AudioItem current = activity.playlist.getItem(i);
                if (current != null) {
                    String key = current.getUri();
                    if (activity.audioCacheService.contains(key) && activity.audioCacheService.getItem(key).isComplete() && (!wifiAvailable || !activity.isCached(key))) {
                        activity.audioCacheService.setComplete(key, false);
                        needsRefresh = true;
                    }
                }
                i++;
            }
        }
        return Boolean.valueOf(needsRefresh);
    }

    protected final void onCancelled() {
    }

    /**
     * A task cancelled after finishing its work still skips the redraw, even if it found changes.
     */
    protected final void onPostExecute(Object result) {
        Boolean shouldRefresh = (Boolean) result;
        if (!isCancelled() && shouldRefresh.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
