/*
 * Broadcast receiver for audio cache events; onReceive ignores every intent it gets, so no
 * activity state changes here.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio5670$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio5670 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here.
    }
}
