/*
 * Broadcast receiver with a field for the owning activity; onReceive only consults Radio19137's
 * static caching check.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19137$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio19137 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio19137.isCachingEnabled();
    }
}
