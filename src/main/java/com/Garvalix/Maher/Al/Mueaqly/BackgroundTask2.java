package com.Garvalix.Maher.Al.Mueaqly;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Background task to update cache service state.
final class BackgroundTask2 extends AsyncTask<Object, Object, Object> {

  /**
   * Must be set before execute(); doInBackground reads it without a null check.
   */
  Audio86872 activity;

  @Override
  protected Object doInBackground(Object... params) {
    // Flag set when any cache state changed to refresh the list view.
    boolean refresh = false;

    // There is nothing to sync without both a playlist and a cache service, so no refresh is
    // reported.
    if (activity.playlist == null || activity.audioCacheService == null) {
      return new Boolean(refresh);
    }

    // Conditions determined by the network state.
    boolean wifiOnly = NetworkUtils.isWifiAvailable();
    boolean syncQueue = NetworkUtils.isMobileAvailable();

    // Without an audio service the playing-state sync is skipped and only releasable entries are
    // handled.
    if (activity.audioService == null) {
      // No audio service: only release cached items where allowed.
      int count = activity.playlist.size();
      // count is read once before the loop. isCancelled is checked per item, so a cancel stops the
      // scan between items.
      for (int i = 0; i < count && !isCancelled(); ++i) {
        AudioItem item = activity.playlist.getItem(i);
        if (item != null) {
          String key = item.getUri();
          if (activity.audioCacheService.contains(key)) {
            CacheItem cacheItem = activity.audioCacheService.getItem(key);
            // With wifiOnly set, keys that isCached reports stay complete; otherwise every
            // complete entry is marked incomplete.
            if (cacheItem.isComplete() && (!wifiOnly || !activity.isCached(key))) {
              activity.audioCacheService.setComplete(key, false);
              refresh = true;
            }
          }
        }
      }
    } else {
      // Update state and clean items.
      boolean isPlaylistPlaying = activity.playlist.matches(activity.audioService.getPlaylist());
      // Outside this playlist, items are compared against AudioItem.empty() instead of the
      // service's current item.
      AudioItem playingItem = isPlaylistPlaying ? activity.audioService.getCurrentItem() : AudioItem.empty();

      int count = activity.playlist.size();
      for (int i = 0; i < count && !isCancelled(); ++i) {
        AudioItem item = activity.playlist.getItem(i);
        if (item != null) {
          String key = item.getUri();
          boolean isPlayingItem = AudioItem.isSame(item, playingItem);
          if (activity.audioCacheService.contains(key)) {
            CacheItem cacheItem = activity.audioCacheService.getItem(key);

            if (cacheItem.isComplete()) {
              // Release the cached item unless it is to be kept.
              if (!wifiOnly || !activity.isCached(key)) {
                activity.audioCacheService.setComplete(key, false);
                refresh = true; // Item has been RELEASED.
              }
            }

            // The state comes from the cacheItem fetched before any release call above.
            CacheState state = cacheItem.getState();
            // Queued entries are cleared only with mobile data on, a downloadable item and a file
            // that is not complete. This branch never sets refresh.
            if (syncQueue && state == CacheState.QUEUED) {
              // If this item is queued for cache but its file is not complete, clear any state.
              if (item.isDownloadable() && !cacheItem.isComplete()) {
                activity.audioCacheService.setStatus(item.getUri(), CacheState.NONE);
              }
            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
              // A PLAYING or STREAMING mark stays only on the service's current item of this
              // playlist.
              if (!isPlaylistPlaying || !isPlayingItem) {
                // Not playing this item or any item - must be stopped.
                activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                refresh = true; // Item no longer PLAYING or STREAMING.
              }
            }
          }

          // Sync paused/playing/streaming state of playing item.
          if (isPlaylistPlaying && isPlayingItem) {
            // This runs whether or not the cache service contains the key. Streaming is checked
            // before plain playing, and neither playing nor paused leaves the state unchanged.
            if (activity.audioService.isPlaying()) {
              if (activity.audioService.isStreaming()) {
                activity.audioCacheService.setStatus(key, CacheState.STREAMING);
                refresh = true; // Item is now STREAMING.
              } else {
                activity.audioCacheService.setStatus(key, CacheState.PLAYING);
                refresh = true; // Item is now PLAYING.
              }
            } else if (activity.audioService.isPaused()) {
              activity.audioCacheService.setStatus(key, CacheState.PAUSED);
              refresh = true; // Item is now PAUSED.
            }
          }
        }
      }
    }

    // Boxed because the task's result type is Object; onPostExecute unboxes it.
    return new Boolean(refresh);
  }

  @Override
  protected void onPostExecute(Object result) {
    // Force a refresh of the list view if cache service state changed.
    boolean refresh = ((Boolean) result).booleanValue();
    // Runs on the UI thread, where notifying the adapter is allowed.
    if (!isCancelled() && refresh) {
      // The list adapter must be a BaseAdapter or this cast throws ClassCastException.
      BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }

  @Override
  protected void onCancelled() {
    // Do nothing.
  }
}
