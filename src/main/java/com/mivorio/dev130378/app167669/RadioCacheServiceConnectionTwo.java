/*
 * Binding callback for the audio cache service of Radio6563: on connect it stores the service,
 * sets pendingRefresh and selects Radio6563_cache.dat; on disconnect it clears pendingRefresh and
 * hands the radio to clearPendingLoader.
 */
package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheServiceConnectionTwo implements ServiceConnection {
	final Radio6563 radio;
	RadioCacheServiceConnectionTwo(Radio6563 radio6563)
	{
		this.radio = radio6563;
	}
	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		// The cast works only for a ServiceBinder whose service is an AudioCacheService.
		this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
		this.radio.pendingRefresh = true;
		this.radio.audioCacheService.setItem("Radio6563_cache.dat");
		Radio6563 radio6563 = this.radio;
		Radio6563.usesAudioCache();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName componentname){
		this.radio.pendingRefresh = false;
		// Runs after pendingRefresh is already false.
		Radio6563.clearPendingLoader(this.radio);
		Radio6563 radio6563 = this.radio;
		Radio6563.usesAudioCache();
	}
}
