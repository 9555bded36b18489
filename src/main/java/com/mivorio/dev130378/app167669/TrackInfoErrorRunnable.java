/*
 * Closes dialog 3 on Radio5673 and shows a long toast saying the track info could not be fetched.
 */
package com.mivorio.dev130378.app167669;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
    }

    TrackInfoErrorRunnable(Radio5673 radio) {
        this.radio = radio;
    }

    private final Radio5673 radio;
}
