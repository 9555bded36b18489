/*
 * Links Radio6566 to the audio cache service. On connect it stores the service, sets isUiActive
 * and passes the screen's cache file name to setItem. On disconnect it clears isUiActive and drops
 * albumArtLoader.
 */
package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection {
	final Radio6566 radio;

	CacheServiceConnectionAlt(final Radio6566 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(final ComponentName name,
			final IBinder service) {
		radio.cacheService = (AudioCacheService) ((ServiceBinder) service)
				.getService();
		// isUiActive is the flag tied to this binding: true here and false on disconnect.
		radio.isUiActive = true;
		radio.cacheService.setItem("Radio6566_cache.dat");
		Radio6566.usesAudioCache();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		radio.isUiActive = false;
		radio.albumArtLoader = null;
		Radio6566.usesAudioCache();
	}
}
