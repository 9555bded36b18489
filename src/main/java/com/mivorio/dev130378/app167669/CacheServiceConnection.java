/*
 * On connect, stores the audio cache service, marks a playlist as pending and points the cache at
 * a fixed data file. On disconnect, clears the pending flag and drops the list update task.
 */
package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
	final Radio15607 radio;

	CacheServiceConnection(Radio15607 param) {
		this.radio = param;
	}

	@Override
	public final void onServiceConnected(ComponentName paramComponentName,
			IBinder paramIBinder) {
		this.radio.audioCacheService = ((AudioCacheService) ((ServiceBinder) paramIBinder)
				.getService());
		this.radio.playlistPending = true;
		this.radio.audioCacheService.setItem("Radio15607_cache.dat");
		Radio15607.usesAudioCache();
	}

	@Override
	public final void onServiceDisconnected(ComponentName paramComponentName) {
		this.radio.playlistPending = false;
		this.radio.listUpdateTask = null;
		Radio15607.usesAudioCache();
	}
}
