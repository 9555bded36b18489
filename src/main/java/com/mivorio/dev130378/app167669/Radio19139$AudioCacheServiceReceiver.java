/*
 * Broadcast receiver that keeps a Radio19139 reference in a package-visible field, and its
 * onReceive takes no action on any intent.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19139$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio19139 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
