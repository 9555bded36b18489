/*
 * A broadcast receiver tied to the radio activity; onReceive copies the activity reference into a
 * local variable and changes nothing else.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio5674$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio5674 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio5674 radio5674 = activity;
	}
}
