/*
 * Receives the audio cache service's broadcasts and handles none of them; it also carries a field
 * for the activity.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio6567$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio6567 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here.
    }
}
