/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts, which Radio5670 registers in
 * onStart and unregisters in onStop; onReceive compares the action string, and neither outcome
 * changes the activity or its views.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio5670$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio5670 activity;

    public Radio5670$SetRingtoneReceiver(Radio5670 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (!"com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev130378.app167669.SetRingtoneService.ERROR".equals(action);
        }
    }
}
