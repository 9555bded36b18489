/*
 * Declares a broadcast receiver holding a Radio6565 reference whose onReceive ignores every
 * broadcast.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio6565_AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio6565 radio;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
