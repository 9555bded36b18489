/*
 * Receives audio cache broadcasts and takes no action on any of them, because its onReceive body
 * is empty.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio5680$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio5680 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here.
    }
}
