/*
 * Receives the ringtone service's success and error broadcasts and takes no action on either. The
 * activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio5679$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio5679 activity;

    public Radio5679$SetRingtoneReceiver(Radio5679 radio5679) {
        super();
        this.activity = radio5679;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // no feedback shown when the ringtone was set
        } else if ("com.mivorio.dev130378.app167669.SetRingtoneService.ERROR".equals(action)) {
            // no feedback shown on errors
        }
    }
}
