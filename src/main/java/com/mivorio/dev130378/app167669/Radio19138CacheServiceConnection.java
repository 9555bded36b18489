package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Referenced classes of package com.mivorio.dev130378.app167669:
//            Radio19138, ServiceBinder, AudioCacheService

final class Radio19138CacheServiceConnection
    implements ServiceConnection
{

    final Radio19138 radio;

    Radio19138CacheServiceConnection(Radio19138 radio1)
    {
        radio = radio1;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder. loadingOrSaving is true while connected and is
        // cleared again on disconnect.
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.loadingOrSaving = true;
        radio.audioCacheService.setItem("Radio19138_cache.dat");
        Radio19138.usesAudioCache();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.loadingOrSaving = false;
        radio.playlistTask = null;
        Radio19138.usesAudioCache();
    }
}
