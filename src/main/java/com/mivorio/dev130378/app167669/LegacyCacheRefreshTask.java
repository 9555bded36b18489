/*
 * Walks radio.playlist in the background and reconciles each item's entry in
 * radio.audioCacheService with the network state and with what radio.audioService is playing. It
 * returns true when any cache flag or status was changed. onPostExecute then calls
 * notifyDataSetChanged on the activity's list adapter. Without an audio service only the cached
 * flags are checked; with one, playback statuses are rewritten too. The radio field has no
 * constructor and must be assigned before execute, since doInBackground reads it first.
 */
package com.mivorio.dev130378.app167669;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class LegacyCacheRefreshTask extends AsyncTask<Void, Void, Boolean> {

    Radio6563 radio;

    @Override
    protected final Boolean doInBackground(Void... params) {
        boolean refreshNeeded = false;
        // Nothing changes and false is returned unless both the playlist and the cache service
        // exist.
        if (radio.playlist != null && radio.audioCacheService != null) {
            final boolean cacheTooOld = NetworkState.isReadable();
            final boolean downloadable = NetworkState.isDownloadAllowed();
            if (radio.audioService != null) {
                final Playlist oldList = radio.audioService.getPlaylist();
                final boolean sameList = radio.playlist.isSameAs(oldList);
                // When the service holds a different playlist, its current item is not fetched and
                // AudioItem.empty() is compared instead.
                final AudioItem oldItem = sameList ? radio.audioService.getCurrentItem() : AudioItem.empty();
                final int count = radio.playlist.size();
                int i = 0;
                // isCancelled is checked before each item, so a cancel stops the walk between
                // items.
                while (i < count && !isCancelled()) {
                    final AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        final String id = item.getUri();
                        final boolean same = item.isSameAs(oldItem);
                        if (radio.audioCacheService.hasItem(id)) {
                            final CacheItem cacheItem = radio.audioCacheService.getItem(id);
                            if (cacheItem.isCached()) {
                                // The cached flag survives only when NetworkState.isReadable() and
                                // Radio6563.isCached(radio, id) both hold; otherwise it is cleared
                                // and a refresh is requested.
                                if (cacheTooOld && Radio6563.isCached(radio, id)) {
                                    // keep the cached flag
                                } else {
                                    radio.audioCacheService.setFlag(id, false);
                                    refreshNeeded = true;
                                }
                            }
                            final CacheState oldState = cacheItem.getState();
                            // A QUEUED entry starts a download only when downloads are allowed,
                            // the item is cacheable and its source is not local; starting it does
                            // not set refreshNeeded.
                            if (downloadable && oldState == CacheState.QUEUED) {
                                // start download if not loaded
                                if (item.isCacheable()) {
                                    if (!item.getSource().isLocal()) {
                                        radio.audioCacheService.download(item.getUri(), false, false);
                                    }
                                }
                            } else if (oldState == CacheState.PLAYING ||
                                    oldState == CacheState.STREAMING) {
                                // A PLAYING or STREAMING entry is set to STOPPED unless it is the
                                // current item of the same playlist.
                                if (!sameList || !same) {
                                    radio.audioCacheService.setStatus(id, CacheState.STOPPED);
                                    refreshNeeded = true;
                                }
                            }
                        }

                        // This runs even when the cache service has no entry for id. The status
                        // follows the service: STREAMING or PLAYING while playing, PAUSED when
                        // paused, and no change otherwise.
                        if (sameList && same) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(id, CacheState.STREAMING);
                                } else {
                                    radio.audioCacheService.setStatus(id, CacheState.PLAYING);
                                }
                                refreshNeeded = true;
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(id, CacheState.PAUSED);
                                refreshNeeded = true;
                            }
                        }
                    }
                    i++;
                }
            } else {
                final int count = radio.playlist.size();
                int i = 0;
                while (i < count && !isCancelled()) {
                    final AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        final String id = item.getUri();

                        if (radio.audioCacheService.hasItem(id)) {
                            final CacheItem cacheItem = radio.audioCacheService.getItem(id);
                            if (cacheItem.isCached()) {
                                // Same rule as with a service: the flag is kept only when both
                                // checks hold, and clearing it requests a refresh.
                                if (cacheTooOld && Radio6563.isCached(radio, id)) {
                                    // keep the cached flag
                                } else {
                                    radio.audioCacheService.setFlag(id, false);
                                    refreshNeeded = true;
                                }
                            }
                        }
                    }
                    i++;
                }
            }
        } else {
            if (radio.playlist != null) {
                final AudioCacheService cacheService = radio.audioCacheService;
            }
        }

        return new Boolean(refreshNeeded);
    }

    @Override
    protected final void onCancelled() {

    }

    @Override
    protected final void onPostExecute(Boolean result) {
        // The adapter is refreshed only when doInBackground reported a change.
        if (!isCancelled() && result) {
            final BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
