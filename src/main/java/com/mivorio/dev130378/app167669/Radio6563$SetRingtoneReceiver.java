/*
 * Receiver registered by Radio6563 from onStart to onStop for the ringtone service's result
 * broadcasts; it reads the action and compares it with both result actions.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio6563$SetRingtoneReceiver extends BroadcastReceiver {

    /**
     * The owning activity, set once in the constructor.
     */
    final Radio6563 activity;

    public Radio6563$SetRingtoneReceiver(Radio6563 radio) {
        super();
        activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Neither result triggers any action here.
        if(!"com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev130378.app167669.SetRingtoneService.ERROR".equals(action);
        }

    }
}
