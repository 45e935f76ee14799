package com.Garvalix.Maher.Al.Mueaqly;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Raw AsyncTask whose doInBackground returns a Boolean; activity must be set before execute(),
 * since the constructor leaves it null.
 */
final class PrimaryCacheRefreshTask extends AsyncTask {
    Audio86880 activity;
    
    PrimaryCacheRefreshTask() {
        super();
    }
    
    @Override
    protected final void onCancelled() {}
    
    @Override
    protected final void onPostExecute(Object object) {
        Boolean changed = (Boolean)object;
        // A cancelled task never refreshes the list, even if it changed cache states before
        // stopping.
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
        if (activity.playlist != null && activity.audioCacheService != null) {
            // Storage state is read once per run, so a mount change partway through is seen only
            // on the next run.
            boolean readable = StorageState.isReadable();
            boolean writable = StorageState.isWritable();
            if (activity.audioService != null) {
                boolean isCurrent = activity.playlist.isCurrent(activity.audioService.getPlaylist());
                // For a different playlist AudioItem.empty() is the comparison item; the later
                // checks also require isCurrent, so no entry gets a live play state.
                AudioItem currentItem = isCurrent ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = activity.playlist.size();
                changed = false;
                // Cancellation is checked per entry, so a cancelled task stops after at most one
                // more iteration.
                for (int i = 0; i < count && !this.isCancelled(); ++i) {
                    AudioItem entry = activity.playlist.get(i);
                    if (entry == null) continue;
                    String path = entry.getPath();
                    boolean isCurrentEntry = entry.isSame(currentItem);
                    if (activity.audioCacheService.hasItem(path)) {
                        CacheItem cacheItem = activity.audioCacheService.getItem(path);
                        // A cached mark is dropped when storage is unreadable or the file check
                        // fails for that path.
                        if (cacheItem.isCached() && !(readable && Audio86880.access$3300(activity, path))) {
                            activity.audioCacheService.setCached(path, false);
                            changed = true;
                        }
                        CacheState state = cacheItem.getState();
                        // Queued entries are requeued only on writable storage and only for
                        // downloadable, non-local sources; this step does not set changed.
                        if (writable && state == CacheState.QUEUED) {
                            if (entry.isDownloadable() && !entry.getSource().isLocal()) {
                                activity.audioCacheService.updateQueue(entry.getPath(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrent || !isCurrentEntry)) {
                            activity.audioCacheService.setState(path, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // The current entry takes its state from the live player, and changed is set
                    // on every run while playing or paused. A stopped player leaves the entry's
                    // state as it was.
                    if (isCurrent && isCurrentEntry) {
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.audioCacheService.setState(path, CacheState.STREAMING);
                                changed = true;
                            } else {
                                activity.audioCacheService.setState(path, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (activity.audioService.isPaused()) {
                            activity.audioCacheService.setState(path, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else {
                // Without a player service only stale cached marks are cleared; play states are
                // left alone.
                int count = activity.playlist.size();
                changed = false;
                for (int i = 0; i < count && !this.isCancelled(); ++i) {
                    AudioItem entry = activity.playlist.get(i);
                    if (entry == null) continue;
                    String path = entry.getPath();
                    if (activity.audioCacheService.hasItem(path)
                            && activity.audioCacheService.getItem(path).isCached()
                            && !(readable && Audio86880.access$3300(activity, path))) {
                        activity.audioCacheService.setCached(path, false);
                        changed = true;
                    }
                }
            }
        } else {
            // No playlist or cache service yet: reports no change, so the list is not refreshed.
            changed = false;
        }
        return new Boolean(changed);
    }
}
