package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class LegacyCacheConnection implements ServiceConnection {

    final Radio6564 radio;

    LegacyCacheConnection(Radio6564 radio) {
        this.radio = radio;
    }

    /**
     * trackLoading is true while the cache service is connected and false after a disconnect. Both
     * transitions also call usesAudioCache.
     */
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.trackLoading = true;
        // Points the cache service at this activity's own file, "Radio6564_cache.dat".
        radio.audioCacheService.setItem("Radio6564_cache.dat");
        Radio6564.usesAudioCache();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.trackLoading = false;
        radio.pendingPlayerTask = null;
        Radio6564.usesAudioCache();
    }
}
