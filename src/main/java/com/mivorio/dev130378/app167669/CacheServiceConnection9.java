/*
 * Links Radio6565 to the audio cache service. On connect it stores the service, sets cacheBound
 * and passes the screen's cache file name to setItem. On disconnect it clears cacheBound and drops
 * trackInfoLoader.
 */
package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9 implements ServiceConnection {
  final Radio6565 radio;

  CacheServiceConnection9(Radio6565 radio) {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    // The binder must be a ServiceBinder whose service is an AudioCacheService, otherwise the cast
    // throws.
    radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
    radio.cacheBound = true;
    radio.audioCacheService.setItem("Radio6565_cache.dat");
    Radio6565 boundRadio = radio;
    Radio6565.usesAudioCache();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    radio.cacheBound = false;
    // The loader is released along with the binding.
    radio.trackInfoLoader = null;
    Radio6565 boundRadio = radio;
    Radio6565.usesAudioCache();
  }
}
