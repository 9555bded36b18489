/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity it is built
 * with. onReceive compares the action with both names and does nothing further in either case, so
 * no activity state changes.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio52925$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio52925 activity;

    public Radio52925$SetRingtoneReceiver(final Radio52925 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev130378.app167669.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
