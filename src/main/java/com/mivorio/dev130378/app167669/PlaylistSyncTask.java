/*
 * Background pass over Radio6564's playlist that reconciles the cache service's records with the
 * network and the playback service, following the same rules as CacheSyncTask3. The result tells
 * onPostExecute whether the list needs redrawing. The radio field must be set before execute,
 * since nothing else assigns it.
 */
package com.mivorio.dev130378.app167669;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistSyncTask extends AsyncTask {
  Radio6564 radio;

  @Override
  protected final Object doInBackground(Object[] used) {
    String itemId;
    int count;
    boolean synced;
    // The pass needs both a playlist and a bound cache service; missing either yields false with
    // no changes.
    if (radio.playlist != null && radio.audioCacheService != null) {
      boolean networkAvailable = NetworkState.isAvailable();
      boolean autoDownload = NetworkState.isDownloadAllowed();
      if (radio.audioService != null) {
        // ourPlaylist limits live status updates to items of the playlist the service is actually
        // playing.
        boolean ourPlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
        AudioItem current = ourPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
        count = radio.playlist.size();
        synced = false;
        // The loop checks isCancelled before each item, so a cancel keeps the changes made so far.
        for (int idx = 0; idx < count && !isCancelled(); ++idx) {
          String itemId2;
          AudioItem item = radio.playlist.getItem(idx);
          if (item != null) {
            itemId2 = item.getUri();
            boolean isCurrent = item.isSameAs(current);
            if (radio.audioCacheService.hasItem(itemId2)) {
              CacheItem cached = radio.audioCacheService.getItem(itemId2);
              // A cached flag stays only while the network is available and the screen confirms
              // the item is cached; otherwise it is cleared.
              if (cached.isCached() && !(networkAvailable && radio.isCached(itemId2))) {
                radio.audioCacheService.setFlag(itemId2, false);
                synced = true;
              }
              CacheState state = cached.getState();
              // Auto download applies only to QUEUED records of cacheable, non-local items.
              if (autoDownload && state == CacheState.QUEUED) {
                if (item.isCacheable() && !item.getSource().isLocal()) {
                  radio.audioCacheService.download(item.getUri(), false, false);
                }
              } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) &&
                  (!ourPlaylist || !isCurrent)) {
                radio.audioCacheService.setStatus(itemId2, CacheState.STOPPED);
                synced = true;
              }
            }
            // For the current item, a playing service maps to STREAMING or PLAYING and a paused
            // service maps to PAUSED. Any other service state leaves the record as is.
            if (ourPlaylist && isCurrent) {
              if (radio.audioService.isPlaying()) {
                if (radio.audioService.isStreaming()) {
                  radio.audioCacheService.setStatus(itemId2, CacheState.STREAMING);
                  synced = true;
                } else {
                  radio.audioCacheService.setStatus(itemId2, CacheState.PLAYING);
                  synced = true;
                }
              } else if (radio.audioService.isPaused()) {
                radio.audioCacheService.setStatus(itemId2, CacheState.PAUSED);
                synced = true;
              }
            }
          }
        }
      } else {
        // Without a playback service no status can be derived, so only stale cached flags are
        // cleared.
        count = radio.playlist.size();
        synced = false;
        for (int idx = 0; idx < count && !isCancelled(); idx++) {
          AudioItem item = radio.playlist.getItem(idx);
          if (item != null) {
            itemId = item.getUri();
            if (radio.audioCacheService.hasItem(itemId) &&
                radio.audioCacheService.getItem(itemId).isCached() &&
                !(networkAvailable && radio.isCached(itemId))) {
              radio.audioCacheService.setFlag(itemId, false);
              synced = true;
            }
          }
        }
      }
    } else {
      if (radio.playlist != null) {
        AudioCacheService cacheService = radio.audioCacheService;
      }
      synced = false;
    }
    return new Boolean(synced);
  }

  @Override
  protected final void onCancelled() {
  }

  @Override
  protected final void onPostExecute(Object result) {
    Boolean synced = (Boolean)result;
    // The adapter is notified only for a completed pass that changed something.
    if (!isCancelled() && synced.booleanValue()) {
      BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }
}
