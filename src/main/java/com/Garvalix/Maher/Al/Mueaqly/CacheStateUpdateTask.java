/*
 * Walks the activity's playlist on a background thread and brings each cached entry in line with
 * the network and the player. Completed entries are marked incomplete unless Wi-Fi is up and the
 * file is cached. Queued entries are downloaded when mobile data is up. Stale PLAYING or STREAMING
 * marks are reset to STOPPED. The current track gets PLAYING, STREAMING or PAUSED from the
 * service. The Boolean result tells onPostExecute whether to redraw the list on the UI thread.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateUpdateTask extends AsyncTask {
    /**
     * This field must be set before execute, because doInBackground dereferences it without a
     * check.
     */
    Audio86865 activity;

    @Override
    protected Object doInBackground(Object[] args) {
        // This becomes true on any state change and tells onPostExecute whether the list must be
        // redrawn.
        boolean updated = false;

        if (activity.playlist != null && activity.cacheService != null) {
            // Network state is sampled once per run, so a change in the middle of the loop is only
            // seen on the next run.
            boolean wifi = NetworkUtils.isWifiAvailable();
            boolean mobile = NetworkUtils.isMobileAvailable();

            // Without a playback service only the completion check applies, because the status
            // updates need the service's current item.
            if (activity.audioService != null) {
                boolean sameList = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                // When the service holds another playlist, current is AudioItem.empty(). The
                // live status updates below also require sameList.
                AudioItem current = sameList ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = activity.playlist.size();

                // The size is read once, and isCancelled is checked before each item, so a
                // cancelled run stops between entries.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item == null) continue;

                    String path = item.getUri();
                    boolean isCurrent = AudioItem.isSame(item, current);

                    // Entries that the cache service does not track skip the completion and status
                    // checks.
                    if (activity.cacheService.contains(path)) {
                        CacheItem cacheItem = activity.cacheService.getItem(path);
                        // For example, a complete entry with Wi-Fi off is reset to incomplete even
                        // when cached. With Wi-Fi on, it stays complete only while isCached(path)
                        // holds.
                        if (cacheItem.isComplete() && !(wifi && activity.isCached(path))) {
                            activity.cacheService.setComplete(path, false);
                            updated = true;
                        }

                        CacheState state = cacheItem.getState();
                        if (mobile && state == CacheState.QUEUED) {
                            if (item.isDownloadable() && !cacheItem.isComplete()) {
                                activity.cacheService.download(item.getUri(), false, false);
                            }
                        } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            if (!sameList || !isCurrent) {
                                activity.cacheService.setStatus(path, CacheState.STOPPED);
                                updated = true;
                            }
                        }
                    }

                    // The current track's status is rewritten on every run while it plays or is
                    // paused, so updated is true and the adapter redraws each time.
                    if (sameList && isCurrent) {
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.cacheService.setStatus(path, CacheState.STREAMING);
                                updated = true;
                            } else {
                                activity.cacheService.setStatus(path, CacheState.PLAYING);
                                updated = true;
                            }
                        } else if (activity.audioService.isPaused()) {
                            activity.cacheService.setStatus(path, CacheState.PAUSED);
                            updated = true;
                        }
                    }
                }
            } else {
                // This applies the same completion reset as above, with no player state to
                // consult.
                int count = activity.playlist.size();

                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item == null) continue;

                    String path = item.getUri();
                    if (activity.cacheService.contains(path)) {
                        CacheItem cacheItem = activity.cacheService.getItem(path);
                        if (cacheItem.isComplete() && !(wifi && activity.isCached(path))) {
                            activity.cacheService.setComplete(path, false);
                            updated = true;
                        }
                    }
                }
            }
        }

        // The flag is boxed because the untyped AsyncTask result is an Object.
        return new Boolean(updated);
    }

    @Override
    protected void onPostExecute(Object result) {
        boolean changed = ((Boolean) result).booleanValue();
        // A cancelled run never redraws the list, even if entries changed.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Cancellation needs no cleanup because changes reach the list only through onPostExecute.
     */
    @Override
    protected void onCancelled() {}
}
