/*
 * Receives the set-ringtone service's broadcasts for the Radio6566 activity. The activity
 * registers it in onStart for the ringtone-set and error actions and unregisters it in onStop.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio6566$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio6566 radio;

    public Radio6566$SetRingtoneReceiver(Radio6566 activity) {
        radio = activity;
    }

    /*
     * Receives the ringtone set and error broadcasts; neither is acted upon.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if("com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if("com.mivorio.dev130378.app167669.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
