/*
 * Background task that walks the radio's playlist and brings each cache entry's flag and state in
 * line with the network and the playback service. doInBackground returns whether any entry
 * changed, and onPostExecute then refreshes the list adapter on the UI thread. The radio field
 * must be assigned before execute, because doInBackground dereferences it without a check.
 */
package com.mivorio.dev130378.app167669;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask<Object, Void, Object> {

	Radio15607 radio;

	CacheRefreshTask() {

	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final Object doInBackground(Object... params) {
		boolean changed = false;
		// Nothing is checked, and false is returned, when either the playlist or the cache service
		// is missing.
		if (this.radio.playlist != null && this.radio.audioCacheService != null) {
			// Network state is read once for the whole pass, not once per item.
			boolean onlineState = NetworkState.isAvailable();
			boolean wifiState = NetworkState.isWifi();
			if (this.radio.audioService != null) {
				Playlist servicePlaylist = this.radio.audioService.getPlaylist();
				boolean currentPlaylist = this.radio.playlist.isSamePlaylist(servicePlaylist);
				// When the service plays a different playlist, an empty item is used so no
				// playlist entry matches.
				AudioItem serviceItem = currentPlaylist ? this.radio.audioService.getCurrentItem()
						: AudioItem.empty();
				int size = this.radio.playlist.size();
				for (int i = 0; i < size; ++i) {
					// Cancellation is checked between items, so a cancelled run stops partway
					// through and returns what has changed so far.
					if (isCancelled()) {
						break;
					}
					AudioItem item = this.radio.playlist.getItem(i);
					if (item == null) {
						continue;
					}
					String id = item.getUri();
					boolean matched = item.isSameAs(serviceItem);

					if (this.radio.audioCacheService.hasItem(id)) {
						CacheItem cacheItem = this.radio.audioCacheService.getItem(id);
						boolean cached = cacheItem.isCached();
						// A cached flag is cleared unless the device is online and the radio still
						// reports the item cached; for example, cached true while offline clears
						// it.
						if (cached && !(onlineState && this.radio.isCached(id))) {
							this.radio.audioCacheService.setFlag(id, false);
							changed = true;
						}
						CacheState flags = cacheItem.getState();
						// On wifi, queued items are downloaded, but only when cacheable and not
						// from a local source.
						if (wifiState && flags == CacheState.QUEUED) {
							if (item.isCacheable() && !item.getSource().isLocal()) {
								this.radio.audioCacheService.download(item.getUri(), false, false);
							}
						} else if (flags == CacheState.PLAYING || flags == CacheState.STREAMING) {
							// An entry left as playing or streaming is stopped if it is not the
							// service's current item.
							if (!currentPlaylist || !matched) {
								this.radio.audioCacheService.setStatus(id, CacheState.STOPPED);
								changed = true;
							}
						}
					}

					// The service's current item gets streaming, playing or paused from the live
					// service state.
					if (currentPlaylist && matched) {
						if (this.radio.audioService.isPlaying()) {
							if (this.radio.audioService.isStreaming()) {
								this.radio.audioCacheService.setStatus(id, CacheState.STREAMING);
								changed = true;
							} else {
								this.radio.audioCacheService.setStatus(id, CacheState.PLAYING);
								changed = true;
							}
						} else if (this.radio.audioService.isPaused()) {
							this.radio.audioCacheService.setStatus(id, CacheState.PAUSED);
							changed = true;
						}
					}
				}
			} else {
				// Without a playback service only the cached flag is reconciled; playback states
				// stay as they are.
				int size = this.radio.playlist.size();
				for (int i = 0; i < size; ++i) {
					if (isCancelled()) {
						break;
					}
					AudioItem item = this.radio.playlist.getItem(i);
					if (item == null) {
						continue;
					}
					String id = item.getUri();
					if (!this.radio.audioCacheService.hasItem(id)) {
						continue;
					}
					boolean cached = this.radio.audioCacheService.getItem(id).isCached();
					if (cached && !(onlineState && this.radio.isCached(id))) {
						this.radio.audioCacheService.setFlag(id, false);
						changed = true;
					}
				}
			}
		}
		return new Boolean(changed);
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean flag = (Boolean) result;
		// The adapter is refreshed only when something changed and the task was not cancelled.
		if (!isCancelled() && flag.booleanValue()) {
			BaseAdapter da = (BaseAdapter) this.radio.getListAdapter();
			if (da != null) {
				da.notifyDataSetChanged();
			}
		}
	}

}
