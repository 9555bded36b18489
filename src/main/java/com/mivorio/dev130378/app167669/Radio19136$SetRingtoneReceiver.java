/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the Radio19136 screen,
 * which registers it in onStart and unregisters it in onStop; both branches are empty, so each
 * broadcast is received and dropped.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19136$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio19136 radio;

    public Radio19136$SetRingtoneReceiver(final Radio19136 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev130378.app167669.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
