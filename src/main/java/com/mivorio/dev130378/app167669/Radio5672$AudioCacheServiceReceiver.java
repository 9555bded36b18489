/*
 * Broadcast receiver holding a Radio5672 owner; its onReceive only copies that owner into a local,
 * so no broadcast changes any state.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio5672$AudioCacheServiceReceiver extends BroadcastReceiver 
{
	Radio5672 owner;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Radio5672 activity = owner;
	}

}
