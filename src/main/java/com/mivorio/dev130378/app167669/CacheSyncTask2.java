/*
 * Brings the cache service's per-url state in line with the playlist and the player on a
 * background thread, and reports whether anything changed. For each playlist item with a cache
 * entry it cancels downloads that wifi and isCached do not allow. It un-queues cacheable items
 * whose policy bars mobile downloads, and resets playing or streaming marks on any item the
 * service is not currently playing. The service's current item then gets PLAYING, STREAMING or
 * PAUSED. onPostExecute refreshes the list adapter only when something changed.
 */
package com.mivorio.dev130378.app167669;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask2 extends AsyncTask<Object, Integer, Boolean> {
    /**
     * This must be set before execute, because doInBackground reads it with no null check.
     */
    Radio5680 radio;

    @Override
    protected Boolean doInBackground(Object[] params) {
        boolean changed = false;

        // With no playlist or no cache service the task does nothing and returns false.
        if (radio.playlist == null || radio.audioCacheService == null) {
            if (radio.playlist != null) {
                AudioCacheService service = radio.audioCacheService;
            }
        } else {
            boolean inList = false;
            boolean match = false;
            boolean wifi = NetworkState.isWifi();
            boolean mobile = NetworkState.isMobileConnected();
            if (radio.audioService != null) {
                // inList holds only when the service plays this same playlist; otherwise
                // currentItem is AudioItem.empty() and matches are judged against it.
                inList = radio.playlist.isSameAs(radio.audioService.getPlaylist());
                AudioItem currentItem = inList ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int size = radio.playlist.size();
                // isCancelled is checked on each pass, so a cancel stops the loop early, and items
                // already handled keep their changes.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        match = item.isSameAs(currentItem);
                        if (radio.audioCacheService.hasItem(url)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(url);
                            // A download flag survives only on wifi, and only for a url that
                            // isCached accepts.
                            if (cacheItem.isDownloading() && !(wifi && radio.isCached(url))) {
                                // For example, with wifi false every downloading entry is
                                // cancelled, whatever isCached returns.
                                radio.audioCacheService.cancelDownload(url);
                                changed = true;
                            }

                            CacheState state = cacheItem.getState();
                            // setQueued does not set changed, so un-queueing alone does not
                            // trigger an adapter refresh.
                            if (mobile && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getCachePolicy().allowsMobileDownload()) {
                                    radio.audioCacheService.setQueued(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) &&
                                    (!inList || !match)) {
                                // An entry still marked playing or streaming that is not the
                                // current item of this playlist is reset to STOPPED.
                                radio.audioCacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // This block runs whether or not hasItem was true for the url, so
                        // setStatus can be called for urls without a cache entry.
                        if (inList && match) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(url, CacheState.STREAMING);
                                } else {
                                    radio.audioCacheService.setStatus(url, CacheState.PLAYING);
                                }

                                changed = true;
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service only the download check runs, and statuses are left
                // unchanged.
                int size = radio.playlist.size();
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        if (radio.audioCacheService.hasItem(url)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(url);
                            if (cacheItem.isDownloading() && !(wifi && radio.isCached(url))) {
                                radio.audioCacheService.cancelDownload(url);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }

        return changed;
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Boolean result) {
        boolean changed = result;
        // A cancelled task, or a pass that changed nothing, skips the refresh.
        if (!isCancelled() && changed) {
            // The list adapter must be a BaseAdapter, or this cast throws.
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
