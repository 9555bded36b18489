/*
 * Receiver whose onReceive takes no action, so any broadcast delivered to it is dropped without
 * touching the radio activity.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio6564$AudioCacheServiceReceiver
    extends BroadcastReceiver {
    Radio6564 activity;
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Cache broadcasts are ignored here.
    }
}
