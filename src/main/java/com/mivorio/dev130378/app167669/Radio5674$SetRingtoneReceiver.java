/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts on behalf of the radio
 * activity; onReceive compares the action string and leaves the activity and its UI unchanged.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio5674$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio5674 activity;

    public Radio5674$SetRingtoneReceiver(Radio5674 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev130378.app167669.SetRingtoneService.ERROR".equals(action);
        }
    }
}
