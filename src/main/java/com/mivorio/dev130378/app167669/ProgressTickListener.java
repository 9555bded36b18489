package com.mivorio.dev130378.app167669;

import android.view.View;

/**
 * Radio52925's time blink: each run flips timeView between visible and invisible. ControlsHelper
 * reposts it while the service is paused.
 */
final class ProgressTickListener implements Runnable {
    final Radio52925 radio;

    ProgressTickListener(Radio52925 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        // trackInfoPending is the screen's otherwise unused flag; here it holds the blink phase.
        if (radio.timeView != null) {
            radio.timeView.setVisibility(radio.trackInfoPending ? View.VISIBLE : View.INVISIBLE);
            radio.trackInfoPending = !radio.trackInfoPending;
        }
    }
}
