/*
 * Broadcast receiver that keeps an activity reference but takes no action on any broadcast it
 * receives.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio5679$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio5679 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
