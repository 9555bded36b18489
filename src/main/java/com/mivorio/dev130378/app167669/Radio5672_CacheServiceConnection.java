package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio5672's AudioCacheService connection: keeps the service and loads this screen's cache map.
 */
final class Radio5672_CacheServiceConnection implements ServiceConnection
{
    final Radio5672 radio;

    Radio5672_CacheServiceConnection(Radio5672 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.cacheServiceBound = true;
        radio.audioCacheService.setItem("Radio5672_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // The loader task is dropped; audioCacheService itself stays set.
        radio.cacheServiceBound = false;
        radio.infoLoader = null;
    }
}
