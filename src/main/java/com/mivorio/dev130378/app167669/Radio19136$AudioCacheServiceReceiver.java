/*
 * Broadcast receiver that keeps a Radio19136 reference but ignores every intent it receives.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19136$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio19136 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
