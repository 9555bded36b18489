/*
 * Runs in the background to bring the cache entries of a Radio5760 playlist in line with network
 * state and the audio service. Stale cached flags are cleared, queued items may start downloading,
 * and the item the service is on gets STREAMING, PLAYING or PAUSED while other playing entries are
 * stopped. The Boolean result tells onPostExecute whether to refresh the list adapter.
 */
package com.mivorio.dev130378.app167669;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RadioCacheSyncTaskTwo extends AsyncTask {
    /**
     * Cancellation needs no cleanup; changes already written stay and the adapter is not
     * refreshed.
     */
    @Override
    protected final void onCancelled() {
    }
    @Override
    protected final Object doInBackground(Object other[]) {
        boolean success;
        if (radio.playlist != null && radio.audioCacheService != null) {
            // left records whether cached copies are still readable; right whether downloads are
            // allowed now.
            boolean left = NetworkState.isReadable();
            boolean right = NetworkState.isDownloadAllowed();
            if (radio.audioService != null) {
                // current is true only when the radio's playlist is the one the service plays;
                // otherwise playing is the empty item and no entry is treated as current.
                boolean current = radio.playlist.isSameAs(radio.audioService.getPlaylist());
                AudioItem playing = current ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = radio.playlist.size();
                success = false;
                // The loop ends early once the task is cancelled, checked before each item.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem temp = radio.playlist.getItem(i);
                    if (temp != null) {
                        String s = temp.getUri();
                        boolean isthere = temp.isSameAs(playing);
                        // Entries unknown to the cache service skip the flag and state checks but
                        // can still get a playback status below.
                        if (radio.audioCacheService.hasItem(s)) {
                            CacheItem ci = radio.audioCacheService.getItem(s);
                            // drop the cached flag when the cached copy can no longer be used
                            if(ci.isCached() && (!left || !radio.isCached(s))){
                            	radio.audioCacheService.setFlag(s,false);
                            	success = true;
                            }
                            CacheState cs = ci.getState();
                            if(right && cs == CacheState.QUEUED)
                            {
                            	if(temp.isCacheable() && !(temp.getSource().isLocal())){
                            		// Queued items download only when allowed, cacheable and not
                            		// local; this leaves success unchanged.
                            		radio.audioCacheService.download(temp.getUri(),false,false);
                            	}
                            }else if((cs == CacheState.PLAYING || cs == CacheState.STREAMING) && (!current || !isthere))
                            {
                            	// Example: the service moved from track 2 to track 3, so track 2
                            	// still marked PLAYING becomes STOPPED and success turns true.
                            	radio.audioCacheService.setStatus(s, CacheState.STOPPED);
                            	success = true;
                            }
                        }
                        // While playing, a streaming service yields STREAMING, otherwise PLAYING;
                        // paused yields PAUSED; any other state leaves the entry alone.
                        if(current && isthere){
                        	if(radio.audioService.isPlaying())
                        	{
                        		if(radio.audioService.isStreaming()){
                        			radio.audioCacheService.setStatus(s, CacheState.STREAMING);
                        			success = true;
                        		}else{
                        			radio.audioCacheService.setStatus(s, CacheState.PLAYING);
                        			success = true;
                        		}
                        	}else if(radio.audioService.isPaused()){
                        		radio.audioCacheService.setStatus(s, CacheState.PAUSED);
                        		success = true;
                        	}
                        }
                    }
                }
            }
            else
            {
                // No audio service: only the stale cached flag is cleared for each entry, nothing
                // else changes.
                int count = radio.playlist.size();
                success = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem temp = radio.playlist.getItem(i);
                    if (temp != null) {
                        String s = temp.getUri();
                        if (radio.audioCacheService.hasItem(s) && radio.audioCacheService.getItem(s).isCached() && (!left || !radio.isCached(s))) {
                        	radio.audioCacheService.setFlag(s,false);
                        	success = true;
                        }
                    }
                }
            }
        } else {
            if (radio.playlist != null) {
                AudioCacheService service = radio.audioCacheService;
            }
            // No playlist or no cache service: nothing is changed and false is returned.
            success = false;
        }
        return new Boolean(success);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        // The result is unboxed only when not cancelled; a true result refreshes the adapter if
        // one is set.
        if (!isCancelled()) {
        	boolean success = ((Boolean) obj).booleanValue();
            if(success){
            	BaseAdapter list = (BaseAdapter)radio.getListAdapter();
            	if(list != null){
            		list.notifyDataSetChanged();
            	}
            }
        }
    }

    /**
     * Must be assigned before execute; doInBackground dereferences it without checking for null.
     */
    Radio5760 radio;
}
