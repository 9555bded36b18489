package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio19139's AudioCacheService connection: keeps the service and loads this screen's cache map.
 */
final class Radio19139_CacheServiceConnection implements ServiceConnection {
	final Radio19139 radio;

	Radio19139_CacheServiceConnection(Radio19139 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		radio.cacheServiceBound = true;
		radio.cacheService.setItem("Radio19139_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// The loader task is dropped; cacheService itself stays set.
		radio.cacheServiceBound = false;
		radio.pendingInfoTask = null;
	}
}
