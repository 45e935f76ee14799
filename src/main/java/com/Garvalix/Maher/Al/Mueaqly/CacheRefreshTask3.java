/*
 * Brings the cache service's per-track entries into line with the activity's playlist and the
 * player's state, then redraws the list if anything changed. doInBackground reads the activity's
 * playlist, audioCacheService and audioService and walks each playlist entry until the task is
 * cancelled. For each track it unmarks complete entries, starts queued downloads when online, and
 * sets STOPPED, PLAYING, STREAMING or PAUSED from the player. It returns whether any entry
 * changed, and onPostExecute uses that to call notifyDataSetChanged on the list adapter. The
 * activity field must be set before execute, since every step dereferences it.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3 extends AsyncTask {
    /**
     * Never assigned in this class; the caller sets it before execution.
     */
    Audio86869 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean dataChanged;
        // Without a playlist or a cache service there is nothing to bring in line, so the task
        // reports no change.
        if (this.activity.playlist != null && this.activity.audioCacheService != null) {
            // Network state is sampled once per run, so every track in one pass is judged against
            // the same Wi-Fi and online values.
            boolean wifi = NetworkUtils.isWifiAvailable();
            boolean online = NetworkUtils.isAvailable();
            if (this.activity.audioService != null) {
                // The player only counts as playing this list when isSamePlaylist matches its
                // playlist; otherwise currentItem is AudioItem.empty(), and the playing &&
                // selected branch below is skipped anyway because playing is false.
                boolean playing = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                AudioItem currentItem = playing ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.activity.playlist.size();
                dataChanged = false;
                // isCancelled is checked before each track, so a cancelled task stops between
                // tracks and returns whatever dataChanged has reached by then.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem track = this.activity.playlist.getItem(i);
                    if (track != null) {
                        String trackUrl = track.getUri();
                        boolean selected = AudioItem.isSame(track, currentItem);
                        // Only tracks that already have a cache entry are unmarked or have their
                        // queued download started; the playing branch below runs for every
                        // non-null track.
                        if (this.activity.audioCacheService.contains(trackUrl)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(trackUrl);
                            boolean erase = false;
                            // A cached entry is unmarked when off Wi-Fi, or when isTrackCached
                            // returns false for its key.
                            if (cacheItem.isComplete() && (!wifi || !this.activity.isTrackCached(trackUrl))) {
                                erase = true;
                            }
                            if (erase) {
                                this.activity.audioCacheService.setComplete(trackUrl, false);
                                dataChanged = true;
                            }

                            CacheState state = cacheItem.getState();
                            // Queued tracks start caching only when online, and only for
                            // downloadable, non-asset sources.
                            if (online && state == CacheState.QUEUED) {
                                if (track.isDownloadable() && !track.isAsset()) {
                                    this.activity.audioCacheService.download(track.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!playing || !selected)) {
                                this.activity.audioCacheService.setStatus(trackUrl, CacheState.STOPPED);
                                dataChanged = true;
                            }
                        }
                        // For the selected track the live player state sets the status: STREAMING
                        // or PLAYING while playing, PAUSED when paused. A player in neither state
                        // leaves the status untouched, and the STOPPED reset above never hits this
                        // track.
                        if (playing && selected) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setStatus(trackUrl, CacheState.STREAMING);
                                } else {
                                    this.activity.audioCacheService.setStatus(trackUrl, CacheState.PLAYING);
                                }
                                dataChanged = true;
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setStatus(trackUrl, CacheState.PAUSED);
                                dataChanged = true;
                            }
                        }
                    }
                }
            } else {
                // Without a connected player only the Wi-Fi and isTrackCached unmarking runs; play
                // states are left alone.
                int count = this.activity.playlist.size();
                dataChanged = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem track = this.activity.playlist.getItem(i);
                    if (track != null) {
                        String trackUrl = track.getUri();
                        if (this.activity.audioCacheService.contains(trackUrl)
                                && this.activity.audioCacheService.getItem(trackUrl).isComplete()
                                && (!wifi || !this.activity.isTrackCached(trackUrl))) {
                            this.activity.audioCacheService.setComplete(trackUrl, false);
                            dataChanged = true;
                        }
                    }
                }
            }
        } else {
            if (this.activity.playlist != null) {
                AudioCacheService cache = this.activity.audioCacheService;
            }
            dataChanged = false;
        }
        return new Boolean(dataChanged);
    }

    @Override
    protected final void onCancelled() {

    }

    @Override
    protected final void onPostExecute(Object o) {
        Boolean result = (Boolean) o;
        // A cancelled task skips the redraw even if it already changed entries; a null adapter is
        // skipped too.
        if (!isCancelled() && result.booleanValue()) {
            // The list adapter must be a BaseAdapter, or this cast throws.
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
