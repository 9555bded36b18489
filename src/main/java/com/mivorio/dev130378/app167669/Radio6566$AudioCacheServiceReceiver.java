/*
 * A broadcast receiver that holds a Radio6566 field but does nothing with any intent it receives.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio6566$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Radio6566 radio;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
