/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.mivorio.dev130378.app167669;

import android.widget.Toast;

final class RadioToastRunnable implements Runnable {

    final Radio5760 radio;

    RadioToastRunnable(Radio5760 radio5760) {
        this.radio = radio5760;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
