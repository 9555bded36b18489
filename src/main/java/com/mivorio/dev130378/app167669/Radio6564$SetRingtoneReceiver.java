/*
 * Receives the ringtone service's success and error broadcasts while the radio screen is started;
 * both branches are empty, so neither outcome changes the activity or shows anything.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio6564$SetRingtoneReceiver
    extends BroadcastReceiver
{
    /**
     * Activity passed in by onStart when the receiver is registered.
     */
    final Radio6564 activity;
    
    public Radio6564$SetRingtoneReceiver(final Radio6564 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev130378.app167669.SetRingtoneService.ERROR".equals(action)) {
        }
    }    
}
