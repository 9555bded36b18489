/*
 * Receives the ringtone service's success and error broadcasts; it reads the action but changes
 * nothing in the activity for either outcome.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio6567$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * Activity passed in by onStart when the receiver is registered.
     */
    final Radio6567 activity;

    public Radio6567$SetRingtoneReceiver(Radio6567 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Both outcomes are currently ignored.
        if ("com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev130378.app167669.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
