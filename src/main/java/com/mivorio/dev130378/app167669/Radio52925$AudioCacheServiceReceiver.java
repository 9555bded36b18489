/*
 * Keeps a reference to the list activity in a package-visible field; onReceive only reads that
 * field into a local and changes nothing.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio52925$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio52925 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio52925 radio = activity;
    }
}
