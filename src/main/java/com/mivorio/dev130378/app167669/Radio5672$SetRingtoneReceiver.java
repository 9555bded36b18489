/*
 * Listens for the ringtone service's set and error broadcasts. onReceive only compares the action
 * with those two names and changes no state, so either outcome leaves the screen as it is.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio5672$SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio5672 owner;

    public Radio5672$SetRingtoneReceiver(Radio5672 owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if (!"com.mivorio.dev130378.app167669.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            "com.mivorio.dev130378.app167669.SetRingtoneService.ERROR".equals(action);
        }
    }

}
