/*
 * Listens for the ringtone service's result broadcasts. onReceive compares the action against
 * RINGTONE_SET and ERROR but acts on neither, so the screen shows no result of setting a ringtone.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio5680$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio5680 activity;

    public Radio5680$SetRingtoneReceiver(Radio5680 radio) {
        this.activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev130378.app167669.SetRingtoneService.ERROR".equals(action);
        }
    }
}
