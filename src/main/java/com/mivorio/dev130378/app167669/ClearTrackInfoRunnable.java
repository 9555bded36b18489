package com.mivorio.dev130378.app167669;

import android.widget.Toast;

/**
 * Closes Radio5672's "getting track info" dialog and says that no info could be had.
 */
final class ClearTrackInfoRunnable implements Runnable
{
    final Radio5672 radio;

    ClearTrackInfoRunnable(Radio5672 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
