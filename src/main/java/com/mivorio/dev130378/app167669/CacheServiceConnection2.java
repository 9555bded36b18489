/*
 * Service connection that stores the bound AudioCacheService on the radio, sets the cache bound
 * flag and points the service at the radio's cache file; on disconnect it clears the flag and
 * resets cache state.
 */
package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {

	final Radio15608 radio;

	CacheServiceConnection2(Radio15608 r) {
		this.radio = r;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// Assumes the binder is a ServiceBinder; any other binder type throws ClassCastException.
		this.radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		this.radio.cacheBound = true;
		// Must follow the assignment above, since it calls through the field just set.
		this.radio.cacheService.setItem("Radio15608_cache.dat");
        Radio15608.usesAudioCache();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.radio.cacheBound = false;
		this.radio.resetCacheState();
        Radio15608.usesAudioCache();
	}

}
