/*
 * Reconciles a Radio5670's audio cache entries with its playlist and player on a background
 * thread, then redraws the list on the UI thread if any entry changed. doInBackground reads
 * radio.playlist, radio.audioCacheService and radio.audioService directly, so it shares that state
 * with the activity while it runs. Cancellation is checked before each item and again before the
 * redraw.
 */
package com.mivorio.dev130378.app167669;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cached items' states in line with the player; yields true when the list needs redrawing.
final class CacheSyncTaskB extends AsyncTask {
  Radio5670 radio;
  
  @Override
  protected final Object doInBackground(Object[] params) {
    boolean dirty;
    // With no playlist or no audio cache service there is nothing to reconcile, and the task
    // reports false.
    if (radio.playlist != null && radio.audioCacheService != null) {
      boolean wifiOnly = NetworkState.isWifi();
      boolean allowQueue = NetworkState.isDownloadAllowed();
      if (radio.audioService != null) {
        // If the service is playing another playlist, matches is false, so no item is treated as
        // current and leftover PLAYING or STREAMING entries become STOPPED.
        boolean matches = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
        AudioItem playingItem = matches ? radio.audioService.getCurrentItem() : AudioItem.empty();
        int count = radio.playlist.size();
        dirty = false;
        for (int i = 0; i < count && !isCancelled(); i++) {
          AudioItem item = radio.playlist.getItem(i);
          if (item != null) {
            String id = item.getUri();
            boolean itemMatch = item.isSameAs(playingItem);
            if (radio.audioCacheService.hasItem(id)) {
              CacheItem cacheItem = radio.audioCacheService.getItem(id);
              // A flag is cleared unless wifi-only is set and isCached returns true for this
              // id.
              if (cacheItem.isCached() && (!wifiOnly || !radio.isCached(id))) {
                radio.audioCacheService.setFlag(id, false);
                dirty = true;
              }
              
              CacheState state = cacheItem.getState();
              // Downloads start only for QUEUED entries, and only when downloads are allowed, the
              // item is cacheable and its cache file is missing.
              if (allowQueue && state == CacheState.QUEUED) {
                if (item.isCacheable() && !item.getCacheFile().exists()) {
                  radio.audioCacheService.download(item.getUri(), false, false);
                }
              } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!matches || !itemMatch)) {
                radio.audioCacheService.setStatus(id, CacheState.STOPPED);
                dirty = true;
              }
            }
            
            // For the current item, the state is copied from the service: STREAMING or PLAYING
            // while playing, PAUSED when paused, otherwise left alone. dirty is set even if the
            // state was already equal, so playback forces a redraw each run.
            if (matches && itemMatch) {
              if (radio.audioService.isPlaying()) {
                if (radio.audioService.isStreaming()) {
                  radio.audioCacheService.setStatus(id, CacheState.STREAMING);
                  dirty = true;
                } else {
                  radio.audioCacheService.setStatus(id, CacheState.PLAYING);
                  dirty = true;
                }
              } else if (radio.audioService.isPaused()) {
                radio.audioCacheService.setStatus(id, CacheState.PAUSED);
                dirty = true;
              }
            }
          }
        }
      } else {
        // Without an audio service only the cached flags are checked, and no states are changed.
        int count = radio.playlist.size();
        dirty = false;
        for (int i = 0; i < count && !isCancelled(); i++) {
          AudioItem item = radio.playlist.getItem(i);
          if (item != null) {
            String id = item.getUri();
            if (radio.audioCacheService.hasItem(id) && radio.audioCacheService.getItem(id).isCached() && (!wifiOnly || !radio.isCached(id))) {
              radio.audioCacheService.setFlag(id, false);
              dirty = true;
            }
          }
        }
      }
    } else {
      if (radio.playlist != null) {
        AudioCacheService service = radio.audioCacheService;
      }
      dirty = false;
    }
    
    return new Boolean(dirty);
  }
  
  @Override
  protected final void onCancelled() {
  }
  
  @Override
  protected final void onPostExecute(Object result) {
    Boolean changed = (Boolean)result;
    // The Boolean from doInBackground is never null, so unboxing it is safe. A missing adapter
    // just skips notifyDataSetChanged.
    if (!isCancelled() && changed) {
      BaseAdapter listAdapter = (BaseAdapter)radio.getListAdapter();
      if (listAdapter != null) {
        listAdapter.notifyDataSetChanged();
      }
    }
  }
}
