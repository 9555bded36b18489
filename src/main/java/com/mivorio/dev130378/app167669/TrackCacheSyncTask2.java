/*
 * Walks the Radio19136 playlist on a background thread and corrects each track's cache record. A
 * cached flag survives only when the device is online and isDifferentTrack returns true. With an
 * audio service present, queued remote tracks are downloaded on Wi-Fi, leftover playing or
 * streaming marks become STOPPED, and the current track gets its live state. The main thread then
 * refreshes the list if anything changed.
 */
package com.mivorio.dev130378.app167669;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class TrackCacheSyncTask2 extends AsyncTask {
	/**
	 * Must be set before the task executes, because the constructor leaves it null and
	 * doInBackground uses it at once.
	 */
	Radio19136 radio;

	TrackCacheSyncTask2() {
	}

	@Override
	protected Object doInBackground(Object... strings) {
		boolean updatesMade = false;
		if (radio.playlist != null && radio.cacheService != null) {
			// Both network values are read once, before the loop, and then reused for every track.
			boolean online = NetworkState.isAvailable();
			boolean wifi = NetworkState.isWifi();
			boolean isPlayingPlaylist;
			AudioItem currentItem;
			if (radio.audioService != null) {
				isPlayingPlaylist = radio.playlist
						.isSameAs(radio.audioService.getPlaylist());
				// currentItem is the empty item unless this playlist is the one loaded in the
				// service, so no track matches otherwise.
				currentItem = isPlayingPlaylist ? radio.audioService
						.getCurrentItem() : AudioItem.empty();
				int i = radio.playlist.size();
				// The loop stops at the next item once the task is cancelled.
				for (int iIndex = 0; iIndex < i && !isCancelled(); iIndex++) {
					AudioItem item = radio.playlist.getItem(iIndex);
					if (item != null) {
						String cacheItemId = item.getUri();
						boolean isCurrentItem = item.isSameAs(currentItem);
						if (radio.cacheService.hasItem(cacheItemId)) {
							CacheItem cacheItem = radio.cacheService
									.getItem(cacheItemId);
							if (cacheItem.isCached()
									&& (!(online && radio.isDifferentTrack(cacheItemId)))) {
								radio.cacheService
										.setFlag(cacheItemId, false);
								updatesMade = true;
							}
							CacheState cacheItemState = cacheItem.getState();
							// A QUEUED item is downloaded only on Wi-Fi, and only when it is
							// cacheable and its source is not local.
							if (wifi && cacheItemState == CacheState.QUEUED) {
								if (item.isCacheable()
										&& !item.getSource().isLocal()) {
									radio.cacheService.download(item.getUri(),
											false, false);
								}
							} else if ((cacheItemState == CacheState.PLAYING || cacheItemState == CacheState.STREAMING)
									&& (!isPlayingPlaylist || !isCurrentItem)) {
								radio.cacheService.setStatus(cacheItemId,
										CacheState.STOPPED);
								updatesMade = true;
							}
						}
						// The current track is marked STREAMING or PLAYING while the service
						// plays, or PAUSED when paused; a stopped service leaves its status as it
						// was.
						if (isPlayingPlaylist && isCurrentItem) {
							if (radio.audioService.isPlaying()) {
								if (radio.audioService.isStreaming()) {
									radio.cacheService.setStatus(cacheItemId,
											CacheState.STREAMING);
									updatesMade = true;
								} else {
									radio.cacheService.setStatus(cacheItemId,
											CacheState.PLAYING);
									updatesMade = true;
								}
							} else if (radio.audioService.isPaused()) {
								radio.cacheService.setStatus(cacheItemId,
										CacheState.PAUSED);
								updatesMade = true;
							}
						}
					}
				}
			} else {
				// Without an audio service, only stale cached flags are cleared.
				int count = radio.playlist.size();
				for (int nIndex = 0; nIndex < count && !isCancelled(); nIndex++) {
					AudioItem item = radio.playlist.getItem(nIndex);
					if (item != null) {
						String cacheItemId = item.getUri();
						if (radio.cacheService.hasItem(cacheItemId)) {
							CacheItem cacheItem = radio.cacheService
									.getItem(cacheItemId);
							if (cacheItem.isCached()
									&& !(online && radio.isDifferentTrack(cacheItemId))) {
								radio.cacheService
										.setFlag(cacheItemId, false);
								updatesMade = true;
							}
						}
					}
				}
			}

		}

		return new Boolean(updatesMade);
	}

	@Override
	protected void onPostExecute(Object result) {
		boolean updatesMade = ((Boolean) result).booleanValue();
		// Cancellation is checked again on the main thread, so a task cancelled after its
		// background pass leaves the list untouched.
		if (!isCancelled() && updatesMade) {
			BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onCancelled() {

	}
}
