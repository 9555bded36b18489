/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the Radio19138 screen; its
 * handler only compares the action string and changes neither the activity nor anything else.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19138$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio19138 activity;

    public Radio19138$SetRingtoneReceiver(Radio19138 radio19138) {
        super();
        this.activity = radio19138;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if (!"com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev130378.app167669.SetRingtoneService.ERROR".equals(action);
        }
    }
}
