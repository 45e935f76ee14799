/*
 * Runs in the background to bring each playlist entry's cache record into line with network
 * availability and the playback service's current item, then redraws the list if any record
 * changed. doInBackground reads the activity's playlist, cacheService and audioService, and
 * returns whether it wrote anything. onPostExecute uses that Boolean to decide whether to call
 * notifyDataSetChanged on the list adapter. The activity field must be set before execute, because
 * the constructor leaves it null.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask4 extends AsyncTask {
    /**
     * Assigned by the creator after construction; doInBackground dereferences it at once, so
     * running the task with it null throws NullPointerException.
     */
    Audio86876 activity;

    CacheRefreshTask4() {
    }

    protected final void onCancelled() {
    }

    protected final Object doInBackground(Object[] params) {
        // Set to true on every write to a cache record, which is what tells onPostExecute to
        // redraw the list.
        boolean result = false;
        if (this.activity.playlist != null && this.activity.cacheService != null) {
            // Both network flags are read once before the loop, so a change in connectivity during
            // a run is only seen on the next execution.
            boolean connected = NetworkUtils.isAvailable();
            boolean archiver = NetworkUtils.isMobileAvailable();
            int count;
            AudioItem item;
            if (this.activity.audioService != null) {
                // x is true when the service holds this same playlist; otherwise currentItem is
                // AudioItem.empty() instead of the service's item.
                boolean x = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                AudioItem currentItem = x ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                count = this.activity.playlist.size();
                // isCancelled() is checked before each entry, so cancel(true) stops the scan
                // between items rather than after the whole list.
                for (int m = 0; m < count && !isCancelled(); m++) {
                    item = this.activity.playlist.getItem(m);
                    if (item != null) {
                        String id = item.getUri();
                        boolean same = AudioItem.isSame(item, currentItem);

                        boolean delete;
                        CacheItem ci;
                        if (this.activity.cacheService.contains(id)) {
                            ci = this.activity.cacheService.getItem(id);
                            // a downloaded entry whose file can no longer be found is reset
                            if (ci.isComplete() && (!connected || !Audio86876.access$3300(this.activity, id))) {
                                // When offline, connected is false, so every complete entry is
                                // marked incomplete whatever Audio86876.access$3300 would return.
                                delete = true;
                            } else {
                                delete = false;
                            }

                            if (delete) {
                                this.activity.cacheService.setComplete(id, false);
                                result = true;
                            }

                            CacheState cs = ci.getState();
                            boolean qo;
                            // Only QUEUED entries are enqueued again, and only while
                            // isMobileAvailable() is true. An item whose file is complete is not
                            // enqueued a second time.
                            if (!archiver || cs != CacheState.QUEUED) {
                                qo = true;
                            } else {
                                qo = false;
                            }
                            // qo being false means archiver is true and the state is QUEUED, the
                            // only case that can lead to download.
                            if (!qo) {
                                if (item.isDownloadable()) {
                                    if (!ci.isComplete()) {
                                        this.activity.cacheService.download(item.getUri(), false, false);
                                    }
                                }
                            } else {
                                // Outside that case, an entry still marked PLAYING or STREAMING is
                                // set to STOPPED unless it is the service's current item in the
                                // same playlist.
                                if (cs == CacheState.PLAYING || cs == CacheState.STREAMING) {
                                    if (!x || !same) {
                                        this.activity.cacheService.setStatus(id, CacheState.STOPPED);
                                        result = true;
                                    }
                                }
                            }
                        }

                        // This runs even when the entry has no cache record. A service that is
                        // neither playing nor paused leaves the status as it was.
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
                // With no playback service bound, only the completeness reset runs; no downloads
                // are started and no play statuses change.
                count = this.activity.playlist.size();
                for (int m = 0; m < count && !isCancelled(); m++) {
                    item = this.activity.playlist.getItem(m);
                    if (item != null) {
                        String id = item.getUri();
                        if (this.activity.cacheService.contains(id)) {
                            CacheItem ci = this.activity.cacheService.getItem(id);
                            boolean delete;
                            if (ci.isComplete() && (!connected || !Audio86876.access$3300(this.activity, id))) {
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
            // A null playlist falls through to the final return with result still false, so both
            // this case and a missing cache service skip the redraw.
            return new Boolean(false);
        }

        return new Boolean(result);
    }

    protected final void onPostExecute(Object retval) {
        // A cancelled task never redraws, even if doInBackground had already changed records
        // before it stopped.
        if (!this.isCancelled()) {
            boolean result = (Boolean) retval;
            if (result) {
                // The cast requires the list adapter to be a BaseAdapter subclass, otherwise
                // ClassCastException is thrown here.
                BaseAdapter ba = (BaseAdapter) this.activity.getListAdapter();
                if (ba != null) {
                    ba.notifyDataSetChanged();
                }
            }
        }
    }
}
