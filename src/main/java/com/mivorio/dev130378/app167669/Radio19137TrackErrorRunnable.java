/*
 * Closes dialog 3 and shows the unable_to_get_track_info string as a long toast, leaving the
 * current task and pending item fields as they are.
 */
package com.mivorio.dev130378.app167669;

import android.widget.Toast;

// Referenced classes of package com.mivorio.dev130378.app167669:
//            Radio19137

final class Radio19137TrackErrorRunnable
    implements Runnable
{

    final Radio19137 radio;

    Radio19137TrackErrorRunnable(Radio19137 radio1)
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
