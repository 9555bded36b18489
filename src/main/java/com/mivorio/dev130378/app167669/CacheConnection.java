package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio52925's AudioCacheService connection: keeps the service and loads this screen's cache map.
 */
final class CacheConnection implements ServiceConnection {
    final Radio52925 radio;

    CacheConnection(Radio52925 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.cacheServiceConnected = true;
        radio.cacheService.setItem("Radio52925_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Drops the loader task; cacheService itself is not cleared.
        radio.cacheServiceConnected = false;
        radio.trackLoader = null;
    }
}
