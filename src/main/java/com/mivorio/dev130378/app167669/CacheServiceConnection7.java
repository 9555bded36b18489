/*
 * Receives the cache service binder for the activity, stores the service and sets the stopped
 * flag, and on disconnect resets that flag and calls Radio5679.clearBackgroundTask.
 */
package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds the cache service binding. stopped mirrors whether that service is connected.
 */
final class CacheServiceConnection7 implements ServiceConnection {
    
    final Radio5679 activity;
    
    CacheServiceConnection7(Radio5679 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.activity.cacheService = (AudioCacheService)(((ServiceBinder)binder).getService());
        this.activity.stopped = true;
        // Runs after cacheService is assigned, since it is called through that field; the name
        // passed is a fixed string.
        this.activity.cacheService.setItem("Radio5679_cache.dat");
        Radio5679.usesAudioCache();
    }
    
    @Override
	public final void onServiceDisconnected(ComponentName name) {
        this.activity.stopped = false;
        Radio5679.clearBackgroundTask(this.activity);
        Radio5679.usesAudioCache();
    }
    
}
