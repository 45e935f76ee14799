package com.Garvalix.Maher.Al.Mueaqly;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that reconciles cache flags and play states for every playlist item. It reports
 * whether the list needs redrawing.
 */
final class PlaylistCacheRefreshTask extends AsyncTask {
    Audio86867 activity;

    PlaylistCacheRefreshTask() {
    }

    protected final void onCancelled() {
    }

    protected final Object doInBackground(Object... params) {
        boolean refreshUI;
        // Without a playlist or cache service there is nothing to reconcile, and the result is
        // false.
        if (this.activity.playlist != null && this.activity.cacheService != null) {
            boolean wifiConnected = CachePolicy.isWifiConnected();
            boolean fetchEnabled = CachePolicy.isFetchEnabled();
            // With no playback service, only the cached-flag pass below runs. Play states are left
            // untouched.
            if (this.activity.service != null) {
                // currentItem is the service's item only when this activity shows the service's
                // own playlist. Otherwise it is AudioItem.empty().
                boolean isCurrentPlaylist = this.activity.playlist.isSameAs(this.activity.service.getPlaylist());
                AudioItem currentItem = isCurrentPlaylist ? this.activity.service.getCurrentItem() : AudioItem.empty();
                int itemCount = this.activity.playlist.getCount();
                refreshUI = false;
                // The loop checks isCancelled() on every item, so a cancel stops it mid-list.
                for (int i = 0; i < itemCount && !isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String audioId = item.getId();
                        boolean isCurrent = item.matches(currentItem);
                        if (this.activity.cacheService.contains(audioId)) {
                            CacheItem cacheItem = this.activity.cacheService.getCacheItem(audioId);
                            // The cached flag is cleared unless Wi-Fi is connected and access$3300
                            // accepts this id.
                            if (cacheItem.isCached() && !(wifiConnected && Audio86867.access$3300(this.activity, audioId))) {
                                this.activity.cacheService.setCached(audioId, false);
                                refreshUI = true;
                            }
                            CacheItemState currentState = cacheItem.getState();
                            // With fetching enabled, a queued cacheable remote item is taken off
                            // the queue. This alone does not request a redraw.
                            if (fetchEnabled && currentState == CacheItemState.QUEUED) {
                                if (item.isCacheable() && !item.getSource().isLocal()) {
                                    this.activity.cacheService.setQueued(item.getId(), false, false);
                                }
                            } else if ((currentState == CacheItemState.PLAYING || currentState == CacheItemState.STREAMING)
                                    && (!isCurrentPlaylist || !isCurrent)) {
                                this.activity.cacheService.setState(audioId, CacheItemState.STOPPED);
                                refreshUI = true;
                            }
                        }
                        // The current item is then marked from the live service state. Stopped
                        // playback adds no mark here.
                        if (isCurrentPlaylist && isCurrent) {
                            if (this.activity.service.isPlaying()) {
                                if (this.activity.service.isStreaming()) {
                                    this.activity.cacheService.setState(audioId, CacheItemState.STREAMING);
                                } else {
                                    this.activity.cacheService.setState(audioId, CacheItemState.PLAYING);
                                }
                                refreshUI = true;
                            } else if (this.activity.service.isPaused()) {
                                this.activity.cacheService.setState(audioId, CacheItemState.PAUSED);
                                refreshUI = true;
                            }
                        }
                    }
                }
            } else {
                int itemCount2 = this.activity.playlist.getCount();
                refreshUI = false;
                for (int i = 0; i < itemCount2 && !isCancelled(); i++) {
                    AudioItem item2 = this.activity.playlist.getItem(i);
                    if (item2 != null) {
                        String audioId = item2.getId();
                        if (this.activity.cacheService.contains(audioId)
                                && this.activity.cacheService.getCacheItem(audioId).isCached()
                                && !(wifiConnected && Audio86867.access$3300(this.activity, audioId))) {
                            this.activity.cacheService.setCached(audioId, false);
                            refreshUI = true;
                        }
                    }
                }
            }
        } else {
            refreshUI = false;
        }
        // True only if at least one item flag or state changed.
        return new Boolean(refreshUI);
    }

    protected final void onPostExecute(Object result) {
        Boolean booleanValue = (Boolean) result;
        // A cancelled task, or one that changed nothing, leaves the adapter alone.
        if (!isCancelled() && booleanValue.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
