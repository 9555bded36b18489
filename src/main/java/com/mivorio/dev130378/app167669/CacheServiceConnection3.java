/*
 * Binds the audio cache service for the Radio19136 activity, storing the service and a bound flag
 * on the activity and pointing the cache at its own data file. On disconnect it clears the flag
 * and drops the activity's info loader.
 */
package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {
	final Radio19136 activity;

	CacheServiceConnection3(Radio19136 activity) {
		this.activity = activity;
	}

	public void onServiceConnected(ComponentName className, IBinder service) {
		// The cast assumes the binder handed over is a ServiceBinder and that it wraps an
		// AudioCacheService; any other binder throws ClassCastException.
		activity.cacheService = (AudioCacheService) ((ServiceBinder) service)
				.getService();
		activity.cacheBound = true;
		// Runs after the service reference is stored, so cacheService is already non-null here.
		activity.cacheService.setItem("Radio19136_cache.dat");
		Radio19136.usesAudioCache();
	}

	/**
	 * The bound flag is cleared before the info loader is dropped.
	 */
	public void onServiceDisconnected(ComponentName className) {
		activity.cacheBound = false;
		activity.infoLoader = null;
		Radio19136.usesAudioCache();
	}
}
