/*
 * Receives audio cache broadcasts for the Radio19138 screen; its handler returns without reading
 * the intent or changing any state.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19138$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio19138 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here.
    }
}
