/*
 * Stores the cache service when it connects, sets audioFlag and points the service at the
 * "Radio5683_cache.dat" item. On disconnect it clears audioFlag and cacheSyncTask.
 */
package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheServiceConnection implements ServiceConnection {
    private final Radio5683 radio;

    AltCacheServiceConnection(Radio5683 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder, or this cast throws.
        radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.audioFlag = true;
        // setItem is called right after binding, before any other code can use cacheService.
        radio.cacheService.setItem("Radio5683_cache.dat");
        Radio5683.usesAudioCache();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.audioFlag = false;
        // On disconnect the flag drops first, then the cache sync task is dropped.
        radio.cacheSyncTask = null;
        Radio5683.usesAudioCache();
    }
}
