package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceStateConnection implements ServiceConnection {
    /**
     * Binds the cache service and points it at this screen's own cache file.
     */
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        // playbackActive is set here on cache bind and cleared on cache unbind.
        radio.playbackActive = true;
        radio.audioCacheService.setItem("Radio5674_cache.dat");
        Radio5674.getRepeatState();
    }

    /**
     * Unbinding also releases the cache service reference.
     */
    public final void onServiceDisconnected(ComponentName componentname) {
        radio.playbackActive = false;
        Radio5674.releaseCacheService(radio);
        Radio5674.getRepeatState();
    }

    CacheServiceStateConnection(Radio5674 radio) {
        this.radio = radio;
    }

    private final Radio5674 radio;
}
