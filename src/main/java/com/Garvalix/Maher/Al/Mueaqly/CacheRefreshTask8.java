/*
 * Brings the cache service's per-item state in line with the playlist and the player on an
 * AsyncTask worker thread, then refreshes the list on the UI thread. doInBackground walks the
 * playlist clearing complete flags, starting queued downloads and setting PLAYING, STREAMING,
 * PAUSED or STOPPED, and returns true when it wrote a change. onPostExecute redraws the adapter
 * only for a true result that was not cancelled. The constructor does not set the audio field, so
 * the caller must assign it before execute.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask8 extends AsyncTask {

    CacheRefreshTask8()
    {
    }

    // Syncs the cache entries' states with the playlist and the player; returns whether any changed.
    @Override
    protected final Object doInBackground(Object aobj[])
    {
        boolean flag = false;
        // Without a playlist or a bound cache service there is nothing to sync, so false is
        // returned and the list is not redrawn.
        if(audio.playlist == null || audio.audioCacheService == null)
            return new Boolean(flag);
        boolean wifiOnly = NetworkUtils.isWifiAvailable();
        boolean downloadAllowed = NetworkUtils.isMobileAvailable();
        boolean isSamePlaylist;
        AudioItem playingItem;
        int size;
        int i;
        if(audio.audioService != null)
        {
            isSamePlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
            // The player's current item only counts when the service plays this same playlist;
            // otherwise AudioItem.empty() is compared, and each later status change also requires
            // isSamePlaylist.
            if(isSamePlaylist)
                playingItem = audio.audioService.getCurrentItem();
            else
                playingItem = AudioItem.empty();
            size = audio.playlist.size();
            i = 0;
            while(i < size)
            {
                // Cancellation is checked before each item; breaking out keeps the changes already
                // written and still returns the flag.
                if(isCancelled())
                    break;
                AudioItem item = audio.playlist.getItem(i);
                if(item != null)
                {
                    String key = item.getUri();
                    boolean isSameItem = AudioItem.isSame(item, playingItem);
                    if(audio.audioCacheService.contains(key))
                    {
                        CacheItem cacheitem = audio.audioCacheService.getItem(key);
                        // A complete entry is reset to incomplete unless wifiOnly is true and
                        // audio.isCached(key) confirms it; with wifiOnly false, every complete
                        // entry is reset.
                        if(cacheitem.isComplete() && !(wifiOnly && audio.isCached(key)))
                        {
                            audio.audioCacheService.setComplete(key, false);
                            flag = true;
                        }
                        CacheState cachestate = cacheitem.getState();
                        // A QUEUED entry starts a download only when downloadAllowed is true and
                        // the item is downloadable and not complete; otherwise a PLAYING or
                        // STREAMING entry that is not the current item is set to STOPPED.
                        if(downloadAllowed && cachestate == CacheState.QUEUED)
                        {
                            if(item.isDownloadable() && !cacheitem.isComplete())
                                audio.audioCacheService.download(item.getUri(), false, false);
                        } else
                        if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!isSamePlaylist || !isSameItem))
                        {
                            audio.audioCacheService.setStatus(key, CacheState.STOPPED);
                            flag = true;
                        }
                    }
                    // This step runs even when the key is not in the cache service: playing gives
                    // STREAMING or PLAYING, paused gives PAUSED, and any other player state leaves
                    // the status as it is.
                    if(isSamePlaylist && isSameItem)
                    {
                        if(audio.audioService.isPlaying())
                        {
                            if(audio.audioService.isStreaming())
                            {
                                audio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                flag = true;
                            } else
                            {
                                audio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                flag = true;
                            }
                        } else
                        if(audio.audioService.isPaused())
                        {
                            audio.audioCacheService.setStatus(key, CacheState.PAUSED);
                            flag = true;
                        }
                    }
                }
                i++;
            }
        } else
        {
            // With no player service there is no current item, so only the complete flags are
            // rechecked.
            size = audio.playlist.size();
            i = 0;
            while(i < size)
            {
                if(isCancelled())
                    break;
                AudioItem item = audio.playlist.getItem(i);
                if(item != null)
                {
                    String key = item.getUri();
                    if(audio.audioCacheService.contains(key) && audio.audioCacheService.getItem(key).isComplete() && !(wifiOnly && audio.isCached(key)))
                    {
                        audio.audioCacheService.setComplete(key, false);
                        flag = true;
                    }
                }
                i++;
            }
        }
        return new Boolean(flag);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean boolean1 = (Boolean)obj;
        // onPostExecute runs on the UI thread, so the adapter can be notified here.
        if(!isCancelled() && boolean1.booleanValue())
        {
            BaseAdapter baseadapter = (BaseAdapter)audio.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }

    Audio86884 audio;
}
