/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.mivorio.dev130378.app167669;

import android.widget.Toast;

final class UnableToGetInfoRunnable2 implements Runnable {
    private final Radio5680 radio;

    UnableToGetInfoRunnable2(Radio5680 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        // The screen itself is passed as the Context for the toast.
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
