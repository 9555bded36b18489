/*
 * Background task that walks a Radio6566 playlist and reconciles each item's entry in the cache
 * service with the network state and the audio service. If anything changed, it then asks the list
 * adapter to redraw. doInBackground reads the activity's playlist, cacheService and audioService
 * off the UI thread, and onPostExecute touches only the adapter on the UI thread. The class has no
 * constructor, so the activity field must be assigned before execute is called.
 */
package com.mivorio.dev130378.app167669;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask4 extends AsyncTask<Object, Object, Object> {
   Radio6566 activity;

   @Override
   protected final void onCancelled() {
   }

   // Brings the cache states of the playlist items in line with the player; returns whether anything changed.
   @Override
   protected final Object doInBackground(Object... params) {
      boolean changed = false;
      // Without a playlist or a cache service there is nothing to reconcile, so false is returned
      // and the adapter is left alone.
      if(this.activity.playlist == null || this.activity.cacheService == null) {
         if(this.activity.playlist != null) {
            AudioCacheService cacheService = this.activity.cacheService;
         }

         return new Boolean(false);
      } else {
         // Both network checks are read once per run, so every item in one pass is judged against
         // the same state.
         boolean connected = NetworkState.isAvailable();
         boolean canDownload = NetworkState.isDownloadAllowed();
         if(this.activity.audioService != null) {
            boolean playlistIsPlaying;
            AudioItem currentItem;
            // The current item only counts when the service is playing this same playlist.
            // Otherwise currentItem comes from AudioItem.empty(), and the player-state block below
            // is skipped because playlistIsPlaying is false.
            if(this.activity.playlist.matches(this.activity.audioService.getPlaylist())) {
               playlistIsPlaying = true;
               currentItem = this.activity.audioService.getCurrentItem();
            } else {
               playlistIsPlaying = false;
               currentItem = AudioItem.empty();
            }

            int count = this.activity.playlist.size();
            boolean updated = false;

            // isCancelled is checked before each item, so a cancelled run stops partway and its
            // result is discarded.
            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.activity.playlist.getItem(i);
               if(item != null) {
                  String url = item.getUri();
                  boolean isCurrent = item.isSameAs(currentItem);
                  CacheState state;
                  if(this.activity.cacheService.hasItem(url)) {
                     CacheItem cacheItem = this.activity.cacheService.getItem(url);
                     // An entry marked cached is unflagged when the device is offline or when the
                     // activity's own isCached check fails for its URL.
                     if(cacheItem.isCached() && (!connected || !this.activity.isCached(url))) {
                        this.activity.cacheService.setFlag(url, false);
                        updated = true;
                     }

                     state = cacheItem.getState();
                     // A QUEUED entry is downloaded only when downloads are allowed and the item
                     // is cacheable and not local. A PLAYING or STREAMING entry that is not the
                     // current item of the playing playlist is set to STOPPED.
                     if(canDownload && state == CacheState.QUEUED) {
                        if(item.isCacheable() && !item.getSource().isLocal()) {
                           this.activity.cacheService.download(item.getUri(), false, false);
                        }
                     } else if(state == CacheState.PLAYING || state == CacheState.STREAMING) {
                        boolean nowPlaying = playlistIsPlaying && isCurrent;
                        if(!nowPlaying) {
                           this.activity.cacheService.setStatus(url, CacheState.STOPPED);
                           updated = true;
                        }
                     }
                  }

                  // The current item's state is then rewritten from the player: STREAMING or
                  // PLAYING while playing, PAUSED while paused, and unchanged otherwise. Each
                  // write counts as a change, so a run that finds the current item playing always
                  // reports true.
                  if(playlistIsPlaying && isCurrent) {
                     if(this.activity.audioService.isPlaying()) {
                        if(this.activity.audioService.isStreaming()) {
                           this.activity.cacheService.setStatus(url, CacheState.STREAMING);
                           updated = true;
                        } else {
                           this.activity.cacheService.setStatus(url, CacheState.PLAYING);
                           updated = true;
                        }
                     } else if(this.activity.audioService.isPaused()) {
                        this.activity.cacheService.setStatus(url, CacheState.PAUSED);
                        updated = true;
                     }
                  }
               }
            }

            changed = updated;
         } else {
            // Without an audio service only the cached flags are reconciled; downloads and state
            // changes are skipped.
            int count = this.activity.playlist.size();
            changed = false;

            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.activity.playlist.getItem(i);
               if(item != null) {
                  String url = item.getUri();
                  if(this.activity.cacheService.hasItem(url)) {
                     CacheItem cacheItem = this.activity.cacheService.getItem(url);
                     if(cacheItem.isCached() && (!connected || !this.activity.isCached(url))) {
                        this.activity.cacheService.setFlag(url, false);
                        changed = true;
                     }
                  }
               }
            }
         }

         return new Boolean(changed);
      }
   }

   @Override
   protected final void onPostExecute(Object result) {
      Boolean changed = (Boolean)result;
      // Only a run that completed and changed something redraws the adapter, and a null adapter is
      // skipped.
      if(!this.isCancelled() && changed.booleanValue()) {
         BaseAdapter listAdapter = (BaseAdapter)this.activity.getListAdapter();
         if(listAdapter != null) {
            listAdapter.notifyDataSetChanged();
         }
      }

   }
}
