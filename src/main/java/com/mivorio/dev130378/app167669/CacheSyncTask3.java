/*
 * Background pass over Radio6565's playlist that brings each item's cache record in line with
 * network conditions and playback. It clears cached flags that no longer hold, queues downloads
 * and updates playing, streaming, paused or stopped status. It returns whether anything changed,
 * and onPostExecute redraws the list only in that case. The radio field has no constructor and
 * must be assigned before execute is called.
 */
package com.mivorio.dev130378.app167669;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask3 extends AsyncTask {
  Radio6565 radio;

  @Override
  protected final Object doInBackground(Object[] params) {
    String itemId;
    int count;
    boolean synced;
    // Without a playlist or a bound cache service nothing is touched and the result is false.
    if (radio.playlist != null && radio.audioCacheService != null) {
      boolean networkAvailable = NetworkState.isAvailable();
      boolean autoDownload = NetworkState.isDownloadAllowed();
      if (radio.audioService != null) {
        // ourPlaylist is true only when the playback service is playing this screen's playlist, so
        // status is set only for that playlist's current item.
        boolean ourPlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
        AudioItem current = ourPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
        count = radio.playlist.size();
        synced = false;
        // isCancelled is checked before each item, so a cancel stops the pass midway and the
        // changes already made stay.
        for (int idx = 0; idx < count && !isCancelled(); ++idx) {
          AudioItem item = radio.playlist.getItem(idx);
          if (item != null) {
            itemId = item.getUri();
            boolean isCurrent = item.isSameAs(current);
            if (radio.audioCacheService.hasItem(itemId)) {
              CacheItem cached = radio.audioCacheService.getItem(itemId);
              // The cached flag is cleared unless the network is up and the screen still reports
              // the item as cached.
              if (cached.isCached() && !(networkAvailable && radio.isCached(itemId))) {
                radio.audioCacheService.setFlag(itemId, false);
                synced = true;
              }
              CacheState state = cached.getState();
              // A queued item is downloaded only when auto download is allowed and the item is
              // cacheable and not local.
              if (autoDownload && state == CacheState.QUEUED) {
                if (item.isCacheable() && !item.getSource().isLocal()) {
                  radio.audioCacheService.download(item.getUri(), false, false);
                }
              } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) &&
                  (!ourPlaylist || !isCurrent)) {
                radio.audioCacheService.setStatus(itemId, CacheState.STOPPED);
                synced = true;
              }
            }
            // The current item's status comes from the live service state, whether or not the
            // cache held a record for it.
            if (ourPlaylist && isCurrent) {
              if (radio.audioService.isPlaying()) {
                if (radio.audioService.isStreaming()) {
                  radio.audioCacheService.setStatus(itemId, CacheState.STREAMING);
                  synced = true;
                } else {
                  radio.audioCacheService.setStatus(itemId, CacheState.PLAYING);
                  synced = true;
                }
              } else if (radio.audioService.isPaused()) {
                radio.audioCacheService.setStatus(itemId, CacheState.PAUSED);
                synced = true;
              }
            }
          }
        }
      } else {
        // With no playback service there is no current item, so only stale cached flags are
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
    // The list is refreshed only when the pass finished without cancel and changed at least one
    // record.
    if (!isCancelled() && synced.booleanValue()) {
      BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }
}
