/*
 * Reconciles a Radio5683 playlist with the cache service on a background thread: stale cached
 * flags are cleared, queued downloads may start, and PLAYING, STREAMING or PAUSED follows the
 * audio service's current item. doInBackground returns whether any entry changed, and
 * onPostExecute then refreshes the list adapter unless the task was cancelled.
 */
package com.mivorio.dev130378.app167669;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RadioCacheSyncTask extends AsyncTask {
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object other[]) {
        boolean flag;
        if (radio.playlist != null && radio.cacheService != null) {
            // Both network checks are read once per run; readable decides whether cached copies
            // still count, download-allowed whether queued items may start.
            boolean flag1 = NetworkState.isReadable();
            boolean flag2 = NetworkState.isDownloadAllowed();
            if (radio.audioService != null) {
                // When the service plays a different playlist, flag3 is false and no item in this
                // list is treated as current, whatever empty() compares equal to.
                boolean flag3 = radio.playlist.isSameAs(radio.audioService.getPlaylist());
                AudioItem audioitem = flag3 ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int j = radio.playlist.size();
                flag = false;
                // isCancelled is checked before each item, so a cancel stops the walk at the next
                // item and earlier changes stay.
                for (int i = 0; i < j && !isCancelled(); i++) {
                    AudioItem audioitem2 = radio.playlist.getItem(i);
                    if (audioitem2 != null) {
                        String s = audioitem2.getUri();
                        boolean flag5 = audioitem2.isSameAs(audioitem);
                        if (radio.cacheService.hasItem(s)) {
                            CacheItem cacheitem = radio.cacheService.getItem(s);
                            // drop the cached flag when the cached copy can no longer be used
                            if (cacheitem.isCached() && (!flag1 || !radio.isCached(s))) {
                                radio.cacheService.setFlag(s, false);
                                flag = true;
                            }
                            CacheState cachestate = cacheitem.getState();
                            if (flag2 && cachestate == CacheState.QUEUED) {
                                if (audioitem2.isCacheable() && !audioitem2.getSource().isLocal()) {
                                    // Only cacheable items from a non-local source are downloaded;
                                    // starting a download does not set flag, so it alone causes no
                                    // refresh.
                                    radio.cacheService.download(audioitem2.getUri(), false, false);
                                }
                            } else if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag3 || !flag5)) {
                                // A PLAYING or STREAMING entry that is not the service's current
                                // item is stopped, e.g. the previous track after the service moved
                                // on.
                                radio.cacheService.setStatus(s, CacheState.STOPPED);
                                flag = true;
                            }
                        }
                        // The current item becomes STREAMING or PLAYING while playing, PAUSED
                        // while paused; in any other player state its status is left as it is.
                        if (flag3 && flag5) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.cacheService.setStatus(s, CacheState.STREAMING);
                                    flag = true;
                                } else {
                                    radio.cacheService.setStatus(s, CacheState.PLAYING);
                                    flag = true;
                                }
                            } else
                            if (radio.audioService.isPaused()) {
                                radio.cacheService.setStatus(s, CacheState.PAUSED);
                                flag = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service bound only stale cached flags are cleared; download and
                // playback states are untouched.
                int k = radio.playlist.size();
                flag = false;
                for (int i = 0; i < k && !isCancelled(); i++) {
                    AudioItem audioitem1 = radio.playlist.getItem(i);
                    if (audioitem1 != null) {
                        String s1 = audioitem1.getUri();
                        if (radio.cacheService.hasItem(s1) && radio.cacheService.getItem(s1).isCached() && (!flag1 || !radio.isCached(s1))) {
                            radio.cacheService.setFlag(s1, false);
                            flag = true;
                        }
                    }
                }
            }
        } else {
            if (radio.playlist != null) {
                AudioCacheService service = radio.cacheService;
            }
            // Without a playlist or a cache service no entry is touched and false means no
            // refresh.
            flag = false;
        }
        return new Boolean(flag);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        boolean flag = ((Boolean) obj).booleanValue();
        // Refreshes only when something changed and the task was not cancelled; a null adapter is
        // skipped.
        if (!isCancelled()) {
            if(flag)
            {
	            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
	            if(adapter != null)
	                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * There is no constructor; this must be set before execute because doInBackground reads it
     * without a null check.
     */
    Radio5683 radio;
}
