/*
 * Brings the owner's cache entries into line with its playlist, the network and the playback
 * service, off the UI thread. It then refreshes the list adapter on the UI thread if anything
 * changed. doInBackground walks the playlist by index. It clears complete flags that no longer
 * hold and starts queued downloads when mobile data is available. It stops entries still marked
 * playing or streaming that are not the service's current track, and copies the service's play,
 * stream or pause state onto the current track. With no service it checks only the complete flags.
 * The Boolean result carries the change flag to onPostExecute.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Must be set before execute(). doInBackground and onPostExecute use it without a null check.
 */
final class CacheRefreshTask6 extends AsyncTask {
    Audio86879 owner;

    @Override
    protected final Object doInBackground(Object[] params) {
        // Set by any status or complete-flag change. Starting a download alone leaves it false.
        boolean needsNotify = false;

        // Without a playlist or a cache service there is nothing to compare, so the task reports
        // no change.
        if (owner.playlist == null
                || owner.cacheService == null) {
            return new Boolean(needsNotify);
        }

        // Network state is read once per run, so every item in one pass sees the same two values.
        final boolean wifi = NetworkUtils.isWifiAvailable();
        final boolean allowed = NetworkUtils.isMobileAvailable();

        if (owner.audioService != null) {
            boolean serviceActive = false;

            // The service's current item counts only when the service holds this same playlist.
            // Otherwise serviceActive stays false, which alone keeps the final sync block from
            // running.
            if (owner.playlist.isSamePlaylist(owner.audioService
                    .getPlaylist())) {
                serviceActive = true;
            }

            final AudioItem current = serviceActive ? owner.audioService.getCurrentItem() : AudioItem.empty();

            final int count = owner.playlist.size();

            for (int i = 0; i < count; i++) {
                // Checked per item so that cancel() can stop a long walk early. A cancelled result
                // is dropped in onPostExecute anyway.
                if (isCancelled()) {
                    break;
                }

                final AudioItem item = owner.playlist.getItem(i);

                // Null playlist entries are skipped rather than failing the whole pass.
                if (item == null) {
                    continue;
                }

                final String uri = item.getUri();
                final boolean matchesCurrent = AudioItem.isSame(item, current);

                CacheItem cacheItem;
                CacheState state;

                if (owner.cacheService.contains(uri)) {
                    cacheItem = owner.cacheService.getItem(uri);

                    // Clear the complete flag unless both checks pass
                    if (cacheItem.isComplete() && !(wifi && owner.isCached(uri))) {
                        owner.cacheService.setComplete(uri, false);
                        needsNotify = true;
                    }

                    state = cacheItem.getState();

                    // Downloads start only for queued, downloadable, uncached entries, and only
                    // while downloads are allowed.
                    if (allowed) {
                        if (state == CacheState.QUEUED) {
                            if (item.isDownloadable()) {
                                if (!cacheItem.isComplete()) {
                                    owner.cacheService
                                            .download(item.getUri(), false, false);
                                }
                            }
                        }
                    }

                    // For example, if track 2 is still marked PLAYING after the service has moved
                    // to track 3, track 2 becomes STOPPED.
                    if ((state == CacheState.PLAYING)
                            || (state == CacheState.STREAMING)) {
                        if (!serviceActive || !matchesCurrent) {
                            owner.cacheService.setStatus(uri,
                                    CacheState.STOPPED);
                            needsNotify = true;
                        }
                    }
                }

                // Runs for the current track whether or not the cache service holds it. A service
                // that is neither playing nor paused leaves the status untouched.
                if (serviceActive && matchesCurrent) {
                    if (owner.audioService.isPlaying()) {
                        if (owner.audioService.isStreaming()) {
                            owner.cacheService.setStatus(uri,
                                    CacheState.STREAMING);
                            needsNotify = true;
                        } else {
                            owner.cacheService.setStatus(uri,
                                    CacheState.PLAYING);
                            needsNotify = true;
                        }
                    } else if (owner.audioService.isPaused()) {
                        owner.cacheService.setStatus(uri,
                                CacheState.PAUSED);
                        needsNotify = true;
                    }
                }
            }
        } else {
            // With no playback service nothing can be playing, so only the complete flags are
            // checked.
            final int count = owner.playlist.size();

            for (int i = 0; i < count; i++) {
                if (isCancelled()) {
                    break;
                }

                final AudioItem item = owner.playlist.getItem(i);

                if (item == null) {
                    continue;
                }

                final String uri = item.getUri();

                if (owner.cacheService.contains(uri)) {
                    final CacheItem cacheItem = owner.cacheService.getItem(uri);

                    if (cacheItem.isComplete() && !(wifi && owner.isCached(uri))) {
                        owner.cacheService.setComplete(uri, false);
                        needsNotify = true;
                    }
                }
            }
        }

        return new Boolean(needsNotify);
    }

    /**
     * Needs no cleanup. AsyncTask calls this instead of onPostExecute after a cancel.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        final Boolean needsNotify = (Boolean) result;

        // The second isCancelled check drops a result when the cancel arrived after doInBackground
        // finished. Unboxing assumes doInBackground always returns a Boolean, which both of its
        // return paths do.
        if (!isCancelled() && needsNotify) {
            final BaseAdapter adapter = (BaseAdapter) owner
                    .getListAdapter();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
