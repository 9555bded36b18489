/*
 * Broadcast receiver for the radio list screen that reads the activity held in its package-visible
 * activity field.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio5673$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio5673 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio5673 svc = activity;
    }

}
