/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.mivorio.dev130378.app167669;

import android.widget.Toast;

final class AltUnableToGetInfoRunnable implements Runnable {
    private final Radio5683 radio;

    AltUnableToGetInfoRunnable(Radio5683 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        // The screen itself serves as the Context for the toast.
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
