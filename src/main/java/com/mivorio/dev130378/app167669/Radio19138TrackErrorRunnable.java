/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast, without touching
 * trackInfoTask or trackInfoItem.
 */
package com.mivorio.dev130378.app167669;

import android.widget.Toast;

// Referenced classes of package com.mivorio.dev130378.app167669:
//            Radio19138

final class Radio19138TrackErrorRunnable
    implements Runnable
{

    final Radio19138 radio;

    Radio19138TrackErrorRunnable(Radio19138 radio1)
    {
        radio = radio1;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
