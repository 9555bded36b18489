/*
 * Walks the activity's playlist on a background thread and brings each track's cache entry in line
 * with the network and the audio player. The result is a Boolean saying whether any entry was
 * written, and onPostExecute uses it to redraw the list on the UI thread unless the task was
 * cancelled. All state comes through the activity field. When an audio service is bound, queued
 * downloads are started and entries get playing, streaming, paused or stopped states; otherwise
 * only unreachable cached entries lose their flag.
 */
package com.mivorio.dev130378.app167669;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTaskAlt extends AsyncTask {
    
    /**
     * Left null by the constructor; it has to be assigned before execute, since doInBackground
     * dereferences it first.
     */
    Radio5679 activity;
    
    CacheRefreshTaskAlt() {
        super();
    }
    
    @Override
	protected final Object doInBackground(Object[] params) {
        boolean changed;
        changed = false;
        // If either the playlist or the cache service is missing, the pass does nothing and
        // returns false.
        if(this.activity.playlist == null || this.activity.cacheService == null) {
            if(this.activity.playlist != null) {
                AudioCacheService cacheService = this.activity.cacheService;
            }
        }
        else {
            // Both network checks are taken once per pass, not per item.
            boolean online = NetworkState.isAvailable();
            boolean downloadAllowed = NetworkState.isDownloadAllowed();
            if(this.activity.audioService != null) {
                boolean inCurrentPlaylist = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
                // Outside the player's playlist, items are matched against AudioItem.empty()
                // rather than against the track the player holds.
                AudioItem currentItem = (!inCurrentPlaylist ? AudioItem.empty() : this.activity.audioService.getCurrentItem());
                int count = this.activity.playlist.size();
                int index;
                // The loop stops between items once cancelled, and the partial result is still
                // returned.
                for(index = 0; index < count && !this.isCancelled(); ++index) {
                    AudioItem item = this.activity.playlist.getItem(index);
                    if(item != null) {
                        String url = item.getUri();
                        boolean isCurrent = item.isSameAs(currentItem);
                        if(this.activity.cacheService.hasItem(url)) {
                            CacheItem cacheItem = this.activity.cacheService.getItem(url);
                            if(cacheItem.isCached()) {
                                // Reachable means online and Radio5679.isCached(activity, url)
                                // true; for example, with no network every cached entry is set to
                                // false via setFlag and changed becomes true.
                                Boolean reachable = Boolean.FALSE;
                                if(online && Radio5679.isCached(this.activity, url)) {
                                    reachable = Boolean.TRUE;
                                }
                                if(!reachable.booleanValue()) {
                                    this.activity.cacheService.setFlag(url, false);
                                    changed = true;
                                }
                            }
                            CacheState state = cacheItem.getState();
                            // A download starts only for a queued, cacheable item whose cache file
                            // does not exist and only while downloads are allowed; otherwise a
                            // queued entry fails the next test as well.
                            if(downloadAllowed && state == CacheState.QUEUED) {
                                if(item.isCacheable()) {
                                    if(!item.getCacheFile().exists()) {
                                        this.activity.cacheService.download(item.getUri(), false, false);
                                    }
                                }
                            }
                            else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!inCurrentPlaylist || !isCurrent)) {
                                this.activity.cacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // For the current item the status is rewritten on each pass while playing
                        // or paused, so changed is true and the adapter is notified every run; if
                        // the player is neither, nothing is written.
                        if(inCurrentPlaylist && isCurrent) {
                            if(this.activity.audioService.isPlaying()) {
                                if(this.activity.audioService.isStreaming()) {
                                    this.activity.cacheService.setStatus(url, CacheState.STREAMING);
                                    changed = true;
                                }
                                else {
                                    this.activity.cacheService.setStatus(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            }
                            else {
                                if(!this.activity.audioService.isPaused()) {
                                    continue;
                                }
                                this.activity.cacheService.setStatus(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else {
                // With no audio service bound, only the reachability check is applied to each
                // item.
                for(int index = 0, count = this.activity.playlist.size(); index < count; ++index) {
                    if(this.isCancelled()) {
                        break;
                    }
                    AudioItem item = this.activity.playlist.getItem(index);
                    if(item != null) {
                        String url = item.getUri();
                        if(this.activity.cacheService.hasItem(url) && this.activity.cacheService.getItem(url).isCached()) {
                            Boolean reachable = Boolean.FALSE;
                            if(online && Radio5679.isCached(this.activity, url)) {
                                reachable = Boolean.TRUE;
                            }
                            if(!reachable.booleanValue()) {
                                this.activity.cacheService.setFlag(url, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }
    
    @Override
	protected final void onCancelled() {
    }
    
    @Override
	protected final void onPostExecute(Object result) {
        if(!this.isCancelled()) {
            Boolean changed = (Boolean)result;
            if(changed) {
                // This cast needs a BaseAdapter as the list adapter; when there is no adapter,
                // nothing is redrawn.
                BaseAdapter listAdapter = (BaseAdapter)this.activity.getListAdapter();
                if(listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    }
    
}
