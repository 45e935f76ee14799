/*
 * Runs a background pass over the Audio86887 playlist that brings each track's cache entry in line
 * with network state and the player. Complete flags are dropped unless the device is online and
 * the file is cached, queued downloads start on Wi-Fi, and playing or streaming marks on tracks no
 * longer current become stopped. doInBackground returns whether any entry changed, and
 * onPostExecute then asks the list adapter to redraw unless the task was cancelled. The audio
 * field must be assigned before execute, since nothing in the class sets it.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateTask2 extends AsyncTask {
    Audio86887 audio;

    protected final void onCancelled() {

    }

    protected final Object doInBackground(Object[] params) {
        boolean completesChanged = false;
        boolean isOnline;
        int i;
        boolean isCurrentMedia;

        // With no playlist or no cache service there is nothing to reconcile, and the task reports
        // no change.
        if (audio.playlist == null || audio.audioCacheService == null) {
            if (audio.playlist != null) {
                AudioCacheService cacheService = audio.audioCacheService;
            }
        }
        else {
            // Network state is read once per run, so every track in one pass is judged against the
            // same snapshot.
            isOnline = NetworkUtils.isAvailable();
             boolean isWifi = NetworkUtils.isWifiAvailable();
            if (audio.audioService != null) {
                // curItem is the service's current item only when the service plays this same
                // playlist. Otherwise it is AudioItem.empty(), and the current-item branches are
                // skipped anyway because isCurrentMedia is false.
                isCurrentMedia = audio.playlist.matches(audio.audioService.getPlaylist());
                AudioItem curItem = isCurrentMedia ? audio.audioService.getCurrentItem() : AudioItem.empty();
                int count = audio.playlist.size();
                for (i = 0; i < count; i++) {
                    // Cancellation is checked once per track, so a cancelled task stops mid-list
                    // while edits already made to the cache service stay.
                    if (isCancelled()) {

                        break;
                    }
                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        String path = item.getUri();
                        boolean isCurrentitem = AudioItem.isSame(item, curItem);
                        if (audio.audioCacheService.contains(path)) {
                            CacheItem cacheItem = audio.audioCacheService.getItem(path);
                            CacheState cacheState;
                            // A complete entry loses its complete flag unless the device is online
                            // and the track is cached.
                            if (cacheItem.isComplete() && !(isOnline && audio.isCached(path))) {
                                audio.audioCacheService.setComplete(path, false);
                                completesChanged = true;
                            }
                            cacheState = cacheItem.getState();
                            // On Wi-Fi a queued entry is downloaded only if the item allows it and
                            // the entry is not complete.
                            if (isWifi && cacheState == CacheState.QUEUED) {
                                if (item.isDownloadable() && !cacheItem.isComplete()) {
                                    audio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!isCurrentMedia || !isCurrentitem)) {
                                audio.audioCacheService.setStatus(path, CacheState.STOPPED);
                                completesChanged = true;
                            }
                        }
                        // The current track's state is then written from the player: PLAYING or
                        // STREAMING while playing, PAUSED when paused. This runs whether or not
                        // the cache service already held the path, and any other player state
                        // leaves the entry as set above.
                        if (isCurrentMedia && isCurrentitem) {
                            if (audio.audioService.isPlaying()) {
                                if (!audio.audioService.isStreaming()) {
                                    audio.audioCacheService.setStatus(path, CacheState.PLAYING);
                                }
                                else {
                                    audio.audioCacheService.setStatus(path, CacheState.STREAMING);
                                }
                                completesChanged = true;
                            } else if (audio.audioService.isPaused()) {
                                audio.audioCacheService.setStatus(path, CacheState.PAUSED);
                                completesChanged = true;
                            }
                        }
                    }
                }
            }
            else {
                // Without a playback service only the complete flags are checked, and no download,
                // stop or play state changes.
                int count = audio.playlist.size();
                for (i = 0; i < count; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        String path = item.getUri();
                        if (audio.audioCacheService.contains(path)
                                && audio.audioCacheService.getItem(path).isComplete()
                                && !(isOnline && audio.isCached(path))) {
                            audio.audioCacheService.setComplete(path, false);
                            completesChanged = true;
                        }
                    }
                }
            }
        }
        // The flag is boxed so the untyped AsyncTask can hand it to onPostExecute.
        return new Boolean(completesChanged);
    }

    protected final void onPostExecute(Object result) {
        boolean completesChanged = ((Boolean) result);
        // isCancelled is checked again so a task cancelled after the background work finished
        // leaves the adapter alone.
        if (!isCancelled()) {
            if (completesChanged) {
                BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
