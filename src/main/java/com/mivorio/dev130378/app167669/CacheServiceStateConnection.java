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
        // serviceSync is set here on cache bind and cleared on cache unbind.
        radio.serviceSync = true;
        radio.audioCacheService.setItem("Radio5674_cache.dat");
        Radio5674.usesAudioCache();
    }

    /**
     * Unbinding also drops the pending task.
     */
    public final void onServiceDisconnected(ComponentName componentname) {
        radio.serviceSync = false;
        radio.pendingTask = null;
        Radio5674.usesAudioCache();
    }

    CacheServiceStateConnection(Radio5674 radio) {
        this.radio = radio;
    }

    private final Radio5674 radio;
}
