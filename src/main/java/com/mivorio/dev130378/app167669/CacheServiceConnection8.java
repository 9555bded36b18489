/*
 * Stores the cache service when it connects, sets listTicking and selects the
 * "Radio5680_cache.dat" item. On disconnect it clears listTicking and drops pendingTask.
 */
package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection8 implements ServiceConnection {
    private final Radio5680 radio;

    CacheServiceConnection8(Radio5680 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder, or the cast throws.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.listTicking = true;
        // The item is set right after the service is stored, before other code reads
        // audioCacheService.
        radio.audioCacheService.setItem("Radio5680_cache.dat");
        Radio5680.usesAudioCache();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.listTicking = false;
        // On disconnect the flag drops first, then the pending task is dropped.
        radio.pendingTask = null;
        Radio5680.usesAudioCache();
    }
}
