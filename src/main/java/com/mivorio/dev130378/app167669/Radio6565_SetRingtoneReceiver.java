/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts for a Radio6565 screen. Both
 * branches are empty, so neither outcome changes the screen.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio6565_SetRingtoneReceiver extends BroadcastReceiver {
	final Radio6565 radio;
	
	public Radio6565_SetRingtoneReceiver(Radio6565 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_SET".equals(action)) {
			
		} else if ("com.mivorio.dev130378.app167669.SetRingtoneService.ERROR".equals(action)) {
			
		}
	}

}
