/*
 * AsyncTask that walks the activity's playlist off the UI thread and corrects each entry's cache
 * state in the cache service. On the UI thread it then refreshes the list adapter if anything
 * changed. With a player service present it also syncs the playing, streaming or paused status of
 * the current item. Without one it only drops stale complete marks. Cancellation is checked before
 * each entry.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PrimaryCacheRefreshTask extends AsyncTask {
    /**
     * Must be assigned before execute, because both doInBackground and onPostExecute dereference
     * it.
     */
    Audio86880 activity;
    
    PrimaryCacheRefreshTask() {
        super();
    }
    
    @Override
    protected final void onCancelled() {}
    
    @Override
    protected final void onPostExecute(Object object) {
        Boolean changed = (Boolean)object;
        if (!this.isCancelled() && changed) {
            BaseAdapter baseAdapter = (BaseAdapter)activity.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
    
    // Brings the cache states of the playlist entries in line with the files and the player; returns whether any changed.
    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // With no playlist or no cache service, the task touches nothing and reports false.
        if (activity.playlist != null && activity.audioCacheService != null) {
            // Network state is read once per run, so a change partway through is seen only on the
            // next run.
            boolean readable = NetworkUtils.isAvailable();
            boolean writable = NetworkUtils.isMobileAvailable();
            if (activity.audioService != null) {
                // When the service plays another playlist, an empty item stands in, and the
                // isCurrent guards below keep any entry from being treated as current.
                boolean isCurrent = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                AudioItem currentItem = isCurrent ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = activity.playlist.size();
                changed = false;
                // A cancel stops the loop early; changed keeps whatever the entries already
                // handled set.
                for (int i = 0; i < count && !this.isCancelled(); ++i) {
                    AudioItem entry = activity.playlist.getItem(i);
                    if (entry == null) continue;
                    String path = entry.getUri();
                    boolean isCurrentEntry = AudioItem.isSame(entry, currentItem);
                    if (activity.audioCacheService.contains(path)) {
                        CacheItem cacheItem = activity.audioCacheService.getItem(path);
                        // A cached mark is dropped when no network is connected or the file
                        // check fails for that path.
                        if (cacheItem.isComplete() && !(readable && activity.isCached(path))) {
                            activity.audioCacheService.setComplete(path, false);
                            changed = true;
                        }
                        CacheState state = cacheItem.getState();
                        // Queued entries are downloaded only on mobile data and only for
                        // downloadable, non-asset sources; this step does not set changed.
                        if (writable && state == CacheState.QUEUED) {
                            if (entry.isDownloadable() && !entry.isAsset()) {
                                activity.audioCacheService.download(entry.getUri(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrent || !isCurrentEntry)) {
                            activity.audioCacheService.setStatus(path, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // The current entry's status follows the player whether or not the cache
                    // service holds it. Playing and streaming give STREAMING, playing alone gives
                    // PLAYING, paused gives PAUSED, and any other state changes nothing. Changed
                    // is set on every run while it plays or pauses, even when the status was
                    // already that value.
                    if (isCurrent && isCurrentEntry) {
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.audioCacheService.setStatus(path, CacheState.STREAMING);
                                changed = true;
                            } else {
                                activity.audioCacheService.setStatus(path, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (activity.audioService.isPaused()) {
                            activity.audioCacheService.setStatus(path, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else {
                // Without a player service, only the complete-mark check from the branch above is
                // applied.
                int count = activity.playlist.size();
                changed = false;
                for (int i = 0; i < count && !this.isCancelled(); ++i) {
                    AudioItem entry = activity.playlist.getItem(i);
                    if (entry == null) continue;
                    String path = entry.getUri();
                    if (activity.audioCacheService.contains(path)
                            && activity.audioCacheService.getItem(path).isComplete()
                            && !(readable && activity.isCached(path))) {
                        activity.audioCacheService.setComplete(path, false);
                        changed = true;
                    }
                }
            }
        } else {
            changed = false;
        }
        return new Boolean(changed);
    }
}
