/*
 * Background task that brings an Audio86883 activity's cache entries into line with the
 * isMobileAvailable and isWifiAvailable flags and with the playback service, then refreshes the
 * list adapter if anything changed. doInBackground walks the playlist by index and clears
 * completion flags that no longer hold. When a playback service is present, it also rewrites play
 * states to STOPPED, STREAMING, PLAYING or PAUSED. The Boolean it returns is read by
 * onPostExecute, which calls notifyDataSetChanged only for a true, uncancelled result.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTaskTwo extends AsyncTask
{
  /**
   * Set from outside before execute, since no constructor assigns it; doInBackground dereferences
   * it without a check.
   */
  Audio86883 activity;
  
  // Clears stale cache flags and syncs each item's cache state with the playback service.
  @Override
  protected final Object doInBackground(Object[] params)
  {
    boolean changed;
    // Missing playlist or cache service: nothing is examined and the result is false.
    if ((this.activity.playlist != null) && (this.activity.cacheService != null))
    {
      boolean storageAvailable = NetworkUtils.isMobileAvailable();
      boolean networkAvailable = NetworkUtils.isWifiAvailable();
      if (this.activity.audioService != null)
      {
        // When the service holds another playlist, currentItem becomes the empty item, and both
        // the STOPPED reset and the live-state update depend on samePlaylist.
        boolean samePlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
        AudioItem currentItem = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
        int count = this.activity.playlist.size();
        changed = false;
        // Cancellation is checked before each item, so a cancelled task stops partway through the
        // list.
        for (int index = 0; (index < count) && (!isCancelled()); index++)
        {
          AudioItem item = this.activity.playlist.getItem(index);
          if (item != null)
          {
            String key = item.getUri();
            boolean isCurrent = AudioItem.isSame(item, currentItem);
            if (this.activity.cacheService.contains(key))
            {
              CacheItem cacheItem = this.activity.cacheService.getItem(key);
              // The completion flag is cleared when the isMobileAvailable flag is false or
              // Audio86883.isCached reports false for this key. With the flag false, isCached is
              // not called at all.
              if ((cacheItem.isComplete()) && ((!storageAvailable) || (!Audio86883.isCached(this.activity, key))))
              {
                this.activity.cacheService.setComplete(key, false);
                changed = true;
              }
              CacheState state = cacheItem.getState();
              // A queued entry stays queued. Only downloadable, incomplete items get download, and
              // that call does not set changed.
              if ((networkAvailable) && (state == CacheState.QUEUED))
              {
                if ((item.isDownloadable()) && (!cacheItem.isComplete())) {
                  this.activity.cacheService.download(item.getUri(), false, false);
                }
              }
              else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && ((!samePlaylist) || (!isCurrent)))
              {
                // A PLAYING or STREAMING entry that is not the service's current item in this same
                // playlist is reset to STOPPED and marks the list as changed.
                this.activity.cacheService.setStatus(key, CacheState.STOPPED);
                changed = true;
              }
            }
            // For the current item, the service's live state wins over any state set earlier in
            // this pass. A service that is neither playing nor paused leaves the entry as it was.
            if ((samePlaylist) && (isCurrent))
            {
              // changed becomes true on every run while the service plays or pauses this item,
              // even when the stored state already matched.
              if (this.activity.audioService.isPlaying())
              {
                if (this.activity.audioService.isStreaming())
                {
                  this.activity.cacheService.setStatus(key, CacheState.STREAMING);
                  changed = true;
                }
                else
                {
                  this.activity.cacheService.setStatus(key, CacheState.PLAYING);
                  changed = true;
                }
              }
              else if (this.activity.audioService.isPaused())
              {
                this.activity.cacheService.setStatus(key, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      else
      {
        // With no playback service bound, only completion flags are checked; play states stay
        // unchanged.
        int count = this.activity.playlist.size();
        changed = false;
        for (int index = 0; (index < count) && (!isCancelled()); index++)
        {
          AudioItem item = this.activity.playlist.getItem(index);
          if (item != null)
          {
            String key = item.getUri();
            if ((this.activity.cacheService.contains(key)) && (this.activity.cacheService.getItem(key).isComplete()) && ((!storageAvailable) || (!Audio86883.isCached(this.activity, key))))
            {
              this.activity.cacheService.setComplete(key, false);
              changed = true;
            }
          }
        }
      }
    }
    else
    {
      if (this.activity.playlist != null) {
        AudioCacheService service = this.activity.cacheService;
      }
      changed = false;
    }
    return Boolean.valueOf(changed);
  }
  
  @Override
  protected final void onCancelled() {}
  
  @Override
  protected final void onPostExecute(Object result)
  {
    Boolean changed = (Boolean)result;
    // No refresh when the task was cancelled or nothing changed.
    if ((isCancelled()) || (!changed.booleanValue())) {
      return;
    }
    BaseAdapter listAdapter = (BaseAdapter)this.activity.getListAdapter();
    if (listAdapter != null) {
      listAdapter.notifyDataSetChanged();
    }
  }
}
