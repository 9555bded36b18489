package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {
  final Radio5670 radio;
  
  CacheServiceConnection5(Radio5670 radio) {
    this.radio = radio;
  }
  
  @Override
  public final void onServiceConnected(ComponentName className, IBinder service) {
    // Stores the service, sets shouldRebind and gives it a fixed file name before usesAudioCache
    // runs.
    radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
    radio.shouldRebind = true;
    radio.audioCacheService.setItem("Radio5670_cache.dat");
    Radio5670 owner = radio;
    Radio5670.usesAudioCache();
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName className) {
    // Clears shouldRebind and drops trackInfoLoaderTask; audioCacheService itself is not cleared.
    radio.shouldRebind = false;
    radio.trackInfoLoaderTask = null;
    Radio5670 owner = radio;
    Radio5670.usesAudioCache();
  }
}
