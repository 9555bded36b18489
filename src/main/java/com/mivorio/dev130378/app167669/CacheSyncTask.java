/*
 * Background task that reconciles each Radio5673 playlist item with its cacheService entry and
 * reports whether any entry changed. Cached marks survive only when the network is available and
 * isCached confirms the URI. Queued items download when allowed. The player's current item gets
 * its live status, and stale playing or streaming entries become STOPPED. A true result triggers
 * notifyDataSetChanged on the list adapter unless the task was cancelled.
 */
package com.mivorio.dev130378.app167669;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {
    // Brings the cache entries of the playlist in line with the network and playback state
    protected final Object doInBackground(Object aobj[]) {
        // Set by every setFlag or setStatus call. The return value and the adapter refresh both
        // depend on it.
        boolean flag = false;
        if (radio.playlist != null && radio.cacheService != null) {
            // Read once per run, so all items see one network state.
            boolean flag1 = NetworkState.isAvailable();
            boolean flag2 = NetworkState.isDownloadAllowed();
            int i;
            if (radio.audioService != null) {
                // The current item counts only when the service plays this same playlist;
                // otherwise AudioItem.empty() is compared against.
                boolean flag3 = radio.playlist.matches(radio.audioService.getPlaylist());
                AudioItem audioitem = null;
                if (flag3)
                    audioitem = radio.audioService.getCurrentItem();
                else
                    audioitem = AudioItem.empty();
                i = radio.playlist.size();
                int j = 0;
                // The loop tests isCancelled before each item. Entries already changed stay
                // changed.
                while (j < i && !isCancelled()) {
                    AudioItem audioitem1 = radio.playlist.getItem(j);
                    if (audioitem1 != null) {
                        String s = audioitem1.getUri();
                        boolean flag5 = audioitem1.isSameAs(audioitem);
                        if (radio.cacheService.hasItem(s)) {
                            CacheItem cacheitem = radio.cacheService.getItem(s);
                            // Example: a cached entry with the network available but isCached
                            // false loses its mark.
                            if (cacheitem.isCached() && !(flag1 && radio.isCached(s))) {
                                radio.cacheService.setFlag(s, false);
                                flag = true;
                            }
                            CacheState cachestate = cacheitem.getState();
                            // Downloads go only to queued, cacheable, non-local items. Other
                            // queued items wait unchanged.
                            if (flag2 && cachestate == CacheState.QUEUED) {
                                if (audioitem1.isCacheable() && !audioitem1.getSource().isLocal())
                                    radio.cacheService.download(audioitem1.getUri(), false, false);
                            } else if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag3 || !flag5)) {
                                radio.cacheService.setStatus(s, CacheState.STOPPED);
                                flag = true;
                            }
                        }
                        // This does not depend on hasItem. A player neither playing nor paused
                        // leaves the status as it was.
                        if (flag3 && flag5)
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.cacheService.setStatus(s, CacheState.STREAMING);
                                    flag = true;
                                } else {
                                    radio.cacheService.setStatus(s, CacheState.PLAYING);
                                    flag = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.cacheService.setStatus(s, CacheState.PAUSED);
                                flag = true;
                            }
                    }
                    j++;
                }
            } else {
                // No player is bound, so only stale cached marks are cleared.
                i = radio.playlist.size();
                int k = 0;
                while (k < i && !isCancelled()) {
                    AudioItem audioitem3 = radio.playlist.getItem(k);
                    if (audioitem3 != null) {
                        String s1 = audioitem3.getUri();
                        if (radio.cacheService.hasItem(s1)) {
                            CacheItem cacheitem2 = radio.cacheService.getItem(s1);
                            if (cacheitem2.isCached() && !(flag1 && radio.isCached(s1))) {
                                radio.cacheService.setFlag(s1, false);
                                flag = true;
                            }
                        }
                    }
                    k++;
                }
            }
        } else {
            if (radio.playlist != null) {
                AudioCacheService service = radio.cacheService;
            }
        }
        return new Boolean(flag);
    }

    protected final void onCancelled() {
    }

    /**
     * Skipped when the task was cancelled or nothing changed.
     */
    protected final void onPostExecute(Object obj) {
        Boolean boolean1 = (Boolean)obj;
        if (!isCancelled() && boolean1.booleanValue()) {
            BaseAdapter baseadapter = (BaseAdapter)radio.getListAdapter();
            if (baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }

    /**
     * Has no initializer and must be set before execute.
     */
    Radio5673 radio;
}
