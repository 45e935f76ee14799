/*
 * Reconciles the Audio86873 cache entries with the current network and playback state, off the UI
 * thread. doInBackground walks the playlist items that have cache entries: it resets completeness,
 * starts downloads for queued items on Wi-Fi, and corrects statuses when the player service is
 * bound. It returns whether any entry changed. onPostExecute then refreshes the list adapter. The
 * player field must be assigned before execute, since the task reads it and nothing here sets it.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask
{

    Audio86873 player;

    protected final Object doInBackground(final Object aobj[])
    {
        boolean dataSetChanged = false;

        // Without a playlist or a bound cache service nothing is checked, and the result is false.
        if (player.playlist != null && player.audioCacheService != null)
        {
            // Network state is sampled once per run, so every item is judged against the same
            // snapshot.
            boolean cellular = NetworkUtils.isMobileAvailable();
            boolean wifi = NetworkUtils.isWifiAvailable();

            if (player.audioService != null)
            {
                // Playback state counts only when the service is playing this player's playlist.
                // Otherwise current is AudioItem.empty(), and the status block at the end of the
                // loop is skipped because isOurs is false.
                boolean isOurs = player.playlist.isSamePlaylist(player.audioService
                        .getPlaylist());
                AudioItem current = isOurs ? player.audioService.getCurrentItem()
                        : AudioItem.empty();

                int count = player.playlist.size();
                // The loop stops as soon as the task is cancelled, leaving later items unchecked.
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = player.playlist.getItem(i);
                    if (item != null)
                    {
                        String key = item.getUri();
                        boolean currentItem = AudioItem.isSame(item, current);
                        if (player.audioCacheService.contains(key))
                        {
                            CacheItem cache = player.audioCacheService
                                    .getItem(key);
                            // A complete entry is reset to incomplete unless the mobile check
                            // holds and the track is cached.
                            if (cache.isComplete()
                                    && !(cellular && player.isTrackCached(key)))
                            {
                                player.audioCacheService.setComplete(key,
                                        false);
                                dataSetChanged = true;
                            }

                            CacheState status = cache.getState();
                            // A queued item starts a download only on Wi-Fi, and only if it is
                            // downloadable and not yet complete. Off Wi-Fi, a queued entry falls
                            // through to the next test and stays queued.
                            if (wifi && status == CacheState.QUEUED)
                            {
                                if (item.isDownloadable()
                                        && !cache.isComplete())
                                    player.audioCacheService.download(
                                            item.getUri(), false, false);
                            } else if (status == CacheState.PLAYING
                                    || status == CacheState.STREAMING)
                            {
                                // A PLAYING or STREAMING mark on any track other than the
                                // service's current one is set to STOPPED. For example, with track
                                // 5 playing, a STREAMING entry for track 2 becomes STOPPED.
                                if (!isOurs || !currentItem)
                                {
                                    player.audioCacheService.setStatus(key,
                                            CacheState.STOPPED);
                                    dataSetChanged = true;
                                }
                            }
                        }
                        // For the current track, the status follows the service: STREAMING or
                        // PLAYING while playing, PAUSED while paused. This runs whether or not the
                        // cache already had an entry for the key; any other service state leaves
                        // the status alone.
                        if (isOurs && currentItem)
                            if (player.audioService.isPlaying())
                            {
                                if (player.audioService.isStreaming())
                                {
                                    player.audioCacheService.setStatus(key,
                                            CacheState.STREAMING);
                                    dataSetChanged = true;
                                } else
                                {
                                    player.audioCacheService.setStatus(key,
                                            CacheState.PLAYING);
                                    dataSetChanged = true;
                                }
                            } else if (player.audioService.isPaused())
                            {
                                player.audioCacheService.setStatus(key,
                                        CacheState.PAUSED);
                                dataSetChanged = true;
                            }
                    }
                }
            } else
            {
                // Without a player service only the completeness check runs, so no statuses or
                // downloads change.
                int count = player.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = player.playlist.getItem(i);
                    if (item != null)
                    {
                        String key = item.getUri();
                        if (player.audioCacheService.contains(key))
                        {
                            CacheItem cache = player.audioCacheService
                                    .getItem(key);
                            if (cache.isComplete()
                                    && !(cellular && player.isTrackCached(key)))
                            {
                                player.audioCacheService.setComplete(key,
                                        false);
                                dataSetChanged = true;
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(dataSetChanged);
    }

    protected final void onCancelled()
    {
    }

    /**
     * Runs on the UI thread; the adapter is refreshed only when something changed and the task was
     * not cancelled.
     */
    protected final void onPostExecute(final Object obj)
    {
        Boolean changed = (Boolean) obj;
        if (!isCancelled() && changed.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)player.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
