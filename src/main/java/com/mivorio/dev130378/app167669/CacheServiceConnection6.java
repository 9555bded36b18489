/*
 * Tracks the AudioCacheService binding for Radio5673. Connect stores the service, sets
 * cacheServiceConnected and gives the service a fixed item name. Disconnect clears the flag and
 * drops trackInfoLoader.
 */
package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        radio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.cacheServiceConnected = true;
        // This goes through the field just assigned. The name is fixed per activity class, and
        // Radio5674's connection passes its own.
        radio.cacheService.setItem("Radio5673_cache.dat");
        Radio5673.usesAudioCache();
    }

    /**
     * Unbinding clears the bound flag and drops the track-info loader.
     */
    public final void onServiceDisconnected(ComponentName componentname) {
        radio.cacheServiceConnected = false;
        radio.trackInfoLoader = null;
        Radio5673.usesAudioCache();
    }

    CacheServiceConnection6(Radio5673 radio) {
        this.radio = radio;
    }

    private final Radio5673 radio;
}
