/*
 * Listens for the ringtone service's result broadcasts for a Radio19139 screen. It matches both
 * the RINGTONE_SET and ERROR actions, but neither branch takes any action.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19139$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio19139 activity;

	public Radio19139$SetRingtoneReceiver(Radio19139 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev130378.app167669.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
