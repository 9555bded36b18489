/*
 * Binding callback that stores the bound cache service on the Radio6567 activity and keeps its
 * cacheBound flag in step with the connection.
 */
package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection10 implements ServiceConnection {
   final Radio6567 activity;

   CacheServiceConnection10(Radio6567 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder must be a ServiceBinder whose service is an AudioCacheService, or these casts
      // fail.
      this.activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.activity.cacheBound = true;
      // The cache file name is set on the service right after binding, before anything else uses
      // it.
      this.activity.cacheService.setItem("Radio6567_cache.dat");
      Radio6567.usesAudioCache();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // On disconnect, the background loader is dropped together with the bound flag.
      this.activity.cacheBound = false;
      this.activity.backgroundLoader = null;
      Radio6567.usesAudioCache();
   }
}
