/*
 * Broadcast receiver holding a Radio6563 reference in a field; each broadcast it receives reads
 * that field and calls Radio6563.usesAudioCache.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio6563$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio6563 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio6563 activity = this.activity;
        Radio6563.usesAudioCache();
    }
}
