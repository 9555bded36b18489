package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio5671's AudioCacheService connection: keeps the service and loads this screen's cache map.
 */
final class Radio5671_CacheServiceConnection implements ServiceConnection {
	final Radio5671 radio;

	Radio5671_CacheServiceConnection(Radio5671 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		radio.serviceBound = true;
		radio.audioCacheService.setItem("Radio5671_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// The loader task is dropped; audioCacheService itself stays set.
		radio.serviceBound = false;
		radio.pendingTask = null;
	}
}
