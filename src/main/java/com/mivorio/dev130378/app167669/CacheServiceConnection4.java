/*
 * Connects the Radio19137 activity to the audio cache service by storing the service and setting a
 * bound flag, then selecting that activity's cache file. On disconnect it clears the flag and asks
 * the activity to clear its playlist loader.
 */
package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {
	final Radio19137 activity;

	CacheServiceConnection4(Radio19137 activity) {
		this.activity = activity;
	}

	public void onServiceConnected(ComponentName className, IBinder service) {
		// Fails with ClassCastException unless the binder is a ServiceBinder whose service is an
		// AudioCacheService.
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service)
				.getService();
		activity.audioCacheBound = true;
		// The file name is specific to this activity, so each activity keeps its own cache item.
		activity.audioCacheService.setItem("Radio19137_cache.dat");
		Radio19137.isCachingEnabled();
	}

	/**
	 * The active flag is cleared before the playlist loader is dropped.
	 */
	public void onServiceDisconnected(ComponentName className) {
		activity.audioCacheBound = false;
		Radio19137.clearPlaylistLoader(activity);
		Radio19137.isCachingEnabled();
	}
}
