/*
 * Receiver that Radio19137.onStart registers for the ringtone service's RINGTONE_SET and ERROR
 * broadcasts and onStop unregisters. It keeps the activity passed to its constructor and, in
 * onReceive, compares each intent's action with those two names.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19137$SetRingtoneReceiver
        extends BroadcastReceiver {
    final Radio19137 radio;

    public Radio19137$SetRingtoneReceiver(final Radio19137 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (!"com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev130378.app167669.SetRingtoneService.ERROR".equals(action);
        }
    }
}
