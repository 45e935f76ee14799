/*
 * Background pass over the Audio86867 activity's playlist. It aligns each cache entry's completion
 * flag and status with network state and with the playback service, and returns whether any entry
 * changed. The activity's playlist, cacheService and service fields are read without locking.
 * onPostExecute redraws the list adapter on the UI thread only for a true result from a task that
 * was not cancelled.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheRefreshTask extends AsyncTask {
    /**
     * Set by the caller after construction; a null value here fails in doInBackground.
     */
    Audio86867 activity;

    PlaylistCacheRefreshTask() {
    }

    protected final void onCancelled() {
    }

    protected final Object doInBackground(Object... params) {
        boolean refreshUI;
        // A missing playlist or cache service short-circuits to false.
        if (this.activity.playlist != null && this.activity.cacheService != null) {
            // Both network flags are read once, so one pass uses a consistent view even if
            // connectivity changes partway.
            boolean wifiConnected = NetworkUtils.isWifiAvailable();
            boolean fetchEnabled = NetworkUtils.isAvailable();
            if (this.activity.service != null) {
                boolean isCurrentPlaylist = this.activity.playlist.isSamePlaylist(this.activity.service.getPlaylist());
                // When the service plays another playlist, the empty item is compared against
                // instead. The current-item block below also needs isCurrentPlaylist.
                AudioItem currentItem = isCurrentPlaylist ? this.activity.service.getCurrentItem() : AudioItem.empty();
                int itemCount = this.activity.playlist.size();
                refreshUI = false;
                // Cancellation is polled before each item, so a cancelled pass stops early and
                // keeps the changes already made.
                for (int i = 0; i < itemCount && !isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String audioId = item.getUri();
                        boolean isCurrent = AudioItem.isSame(item, currentItem);
                        if (this.activity.cacheService.contains(audioId)) {
                            CacheItem cacheItem = this.activity.cacheService.getItem(audioId);
                            // Completion survives only when Wi-Fi is connected and access$3300
                            // returns true for the id. For example, Wi-Fi on but access$3300 false
                            // still resets the entry.
                            if (cacheItem.isComplete() && !(wifiConnected && Audio86867.access$3300(this.activity, audioId))) {
                                this.activity.cacheService.setComplete(audioId, false);
                                refreshUI = true;
                            }
                            CacheState currentState = cacheItem.getState();
                            // With the network available, a QUEUED downloadable non-asset item is
                            // handed to download. Assets and non-downloadable items stay queued.
                            // This branch alone does not request a redraw.
                            if (fetchEnabled && currentState == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.isAsset()) {
                                    this.activity.cacheService.download(item.getUri(), false, false);
                                }
                            } else if ((currentState == CacheState.PLAYING || currentState == CacheState.STREAMING)
                                    && (!isCurrentPlaylist || !isCurrent)) {
                                // A stale playing or streaming mark on any item but the service's
                                // current one is cleared to STOPPED.
                                this.activity.cacheService.setStatus(audioId, CacheState.STOPPED);
                                refreshUI = true;
                            }
                        }
                        // The current item then takes its status from the service: STREAMING or
                        // PLAYING while playing, PAUSED while paused. This happens even if the
                        // cache had no entry for it, and any other state leaves the status
                        // unchanged.
                        if (isCurrentPlaylist && isCurrent) {
                            if (this.activity.service.isPlaying()) {
                                if (this.activity.service.isStreaming()) {
                                    this.activity.cacheService.setStatus(audioId, CacheState.STREAMING);
                                } else {
                                    this.activity.cacheService.setStatus(audioId, CacheState.PLAYING);
                                }
                                refreshUI = true;
                            } else if (this.activity.service.isPaused()) {
                                this.activity.cacheService.setStatus(audioId, CacheState.PAUSED);
                                refreshUI = true;
                            }
                        }
                    }
                }
            } else {
                // Without a service, only completion flags are reconciled, with no status changes
                // or downloads.
                int itemCount2 = this.activity.playlist.size();
                refreshUI = false;
                for (int i = 0; i < itemCount2 && !isCancelled(); i++) {
                    AudioItem item2 = this.activity.playlist.getItem(i);
                    if (item2 != null) {
                        String audioId = item2.getUri();
                        if (this.activity.cacheService.contains(audioId)
                                && this.activity.cacheService.getItem(audioId).isComplete()
                                && !(wifiConnected && Audio86867.access$3300(this.activity, audioId))) {
                            this.activity.cacheService.setComplete(audioId, false);
                            refreshUI = true;
                        }
                    }
                }
            }
        } else {
            refreshUI = false;
        }
        return new Boolean(refreshUI);
    }

    protected final void onPostExecute(Object result) {
        Boolean booleanValue = (Boolean) result;
        // A task cancelled after finishing its work skips the redraw.
        if (!isCancelled() && booleanValue.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
