/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the
 * activity as context.
 */
package com.mivorio.dev130378.app167669;

import android.widget.Toast;

final class RadioTrackInfoErrorToast implements Runnable {

    final Radio6564 radio;

    RadioTrackInfoErrorToast(Radio6564 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
