/*
 * Receiver for the ringtone service's result broadcasts; the activity registers it in onStart for
 * the RINGTONE_SET and ERROR actions and unregisters it in onStop, keeping the activity passed to
 * its constructor.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio5673$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio5673 activity;

    public Radio5673$SetRingtoneReceiver(Radio5673 theActivity) {
        activity = theActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev130378.app167669.SetRingtoneService.ERROR".equals(action);
        }
    }

}
