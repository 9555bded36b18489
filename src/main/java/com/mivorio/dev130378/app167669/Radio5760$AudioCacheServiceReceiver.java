/*
 * Receives broadcasts for a Radio5760 screen, but its onReceive takes no action on any intent.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio5760$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio5760 activity;
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
