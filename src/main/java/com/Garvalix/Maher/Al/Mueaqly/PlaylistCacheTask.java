/*
 * Runs in the background for Audio86875 to align each playlist entry's cache record with
 * connectivity and the playback service's current item. doInBackground returns whether any record
 * changed, and onPostExecute uses it to call notifyDataSetChanged. The activity field must be
 * assigned before execute, because the constructor leaves it null.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheTask extends AsyncTask {
    /**
     * Must be set by the creator before execute; doInBackground dereferences it on entry and
     * throws NullPointerException if it is null.
     */
    Audio86875 activity;

    PlaylistCacheTask() {
    }

    protected final void onCancelled() {
    }

    protected final Object doInBackground(Object[] params) {
        // Turned true by each write to the cache service, so onPostExecute redraws only when
        // something changed.
        boolean result = false;
        if (this.activity.playlist != null && this.activity.cacheService != null) {
            // Network state is sampled once per run; changes during the loop take effect only on
            // the next execution.
            boolean connected = NetworkUtils.isAvailable();
            boolean archiver = NetworkUtils.isMobileAvailable();
            int count;
            AudioItem item;
            if (this.activity.audioService != null) {
                // Playlists are compared with matches() here; when they differ, currentItem is
                // AudioItem.empty() and not the service's item.
                boolean x = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
                AudioItem currentItem = x ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                count = this.activity.playlist.size();
                // Checking isCancelled() per entry lets cancel stop the loop between items.
                for (int l = 0; l < count && !isCancelled(); l++) {
                    item = this.activity.playlist.getItem(l);
                    if (item != null) {
                        String id = item.getUri();
                        boolean same = AudioItem.isSame(item, currentItem);

                        boolean delete;
                        CacheItem ci;
                        if (this.activity.cacheService.contains(id)) {
                            ci = this.activity.cacheService.getItem(id);
                            // a downloaded entry whose file can no longer be found is reset
                            if (ci.isComplete() && (!connected || !this.activity.isAudioCached(id))) {
                                // When connected is false, the condition holds for every complete
                                // entry, so going offline marks them all incomplete whatever
                                // isAudioCached returns.
                                delete = true;
                            } else {
                                delete = false;
                            }

                            if (delete) {
                                this.activity.cacheService.setComplete(id, false);
                                result = true;
                            }

                            CacheState cs = ci.getState();
                            // Only QUEUED entries are enqueued again, and only while isMobileAvailable()
                            // is true. An item whose download is running is not enqueued twice.
                            if (!archiver || cs != CacheState.QUEUED) {
                                // delete is reused: from here true means the entry is not
                                // requeued, which covers archiver being false or the state not
                                // being QUEUED.
                                delete = true;
                            } else {
                                delete = false;
                            }

                            if (!delete) {
                                if (item.isDownloadable()) {
                                    if (ci.getState() != CacheState.DOWNLOADING) {
                                        this.activity.cacheService.download(item.getUri(), false, false);
                                    }
                                }
                            } else {
                                // Among entries not requeued, a PLAYING or STREAMING mark is reset
                                // to STOPPED unless the entry is the service's current item in a
                                // matching playlist.
                                if (cs == CacheState.PLAYING || cs == CacheState.STREAMING) {
                                    if (!x || !same) {
                                        this.activity.cacheService.setStatus(id, CacheState.STOPPED);
                                        result = true;
                                    }
                                }
                            }
                        }

                        // Runs whether or not the entry had a cache record. If the service is
                        // neither playing nor paused, no status is written.
                        if (x && same) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.cacheService.setStatus(id, CacheState.STREAMING);
                                    result = true;
                                } else {
                                    this.activity.cacheService.setStatus(id, CacheState.PLAYING);
                                    result = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.cacheService.setStatus(id, CacheState.PAUSED);
                                result = true;
                            }
                        }
                    }
                }
            } else {
                // With no playback service, only completeness is corrected; no downloads start and
                // no play statuses change.
                count = this.activity.playlist.size();
                for (int l = 0; l < count && !isCancelled(); l++) {
                    item = this.activity.playlist.getItem(l);
                    if (item != null) {
                        String id = item.getUri();
                        if (this.activity.cacheService.contains(id)) {
                            CacheItem ci = this.activity.cacheService.getItem(id);
                            boolean delete;
                            if (ci.isComplete() && (!connected || !this.activity.isAudioCached(id))) {
                                delete = true;
                            } else {
                                delete = false;
                            }

                            if (delete) {
                                this.activity.cacheService.setComplete(id, false);
                                result = true;
                            }
                        }
                    }
                }
            }
        } else if (this.activity.playlist != null && this.activity.cacheService == null) {
            // A null playlist reaches the final return with result false, so it also skips the
            // redraw.
            return new Boolean(false);
        }

        return new Boolean(result);
    }

    protected final void onPostExecute(Object retval) {
        // Cancellation suppresses the redraw even when records were already changed.
        if (!this.isCancelled()) {
            boolean result = (Boolean) retval;
            if (result) {
                // The list adapter must extend BaseAdapter, or this cast throws
                // ClassCastException.
                BaseAdapter ba = (BaseAdapter) this.activity.getListAdapter();
                if (ba != null) {
                    ba.notifyDataSetChanged();
                }
            }
        }
    }
}
