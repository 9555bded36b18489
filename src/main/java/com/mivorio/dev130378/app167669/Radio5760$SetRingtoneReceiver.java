/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for Radio5760; both actions
 * are matched, but neither branch acts on the intent.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio5760$SetRingtoneReceiver extends BroadcastReceiver {
		final Radio5760 activity;
		
		public Radio5760$SetRingtoneReceiver(Radio5760 activity) {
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
