/*
 * Takes the AudioCacheService out of the ServiceBinder when the cache service binds to Radio5760,
 * sets bindingPending and selects the Radio5760_cache.dat item. On disconnect it clears
 * bindingPending and drops bindCacheServiceTask.
 */
package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheServiceConnection implements ServiceConnection {

    final Radio5760 radio;

    RadioCacheServiceConnection(Radio5760 radio5760) {
        this.radio = radio5760;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder must be a ServiceBinder wrapping an AudioCacheService; any other binder
        // throws ClassCastException.
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.bindingPending = true;
        radio.audioCacheService.setItem("Radio5760_cache.dat");
        Radio5760 radio5760 = radio;
        Radio5760.usesAudioCache();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // bindingPending is cleared before the bind task is dropped.
        radio.bindingPending = false;
        radio.bindCacheServiceTask = null;
        Radio5760 radio5760 = radio;
        Radio5760.usesAudioCache();
    }
}
