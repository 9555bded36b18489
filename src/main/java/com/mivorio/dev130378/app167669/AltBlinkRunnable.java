package com.mivorio.dev130378.app167669;

import android.view.View;

/**
 * Flips the time view between visible and invisible on each run, so repeated posting makes it
 * blink.
 */
final class AltBlinkRunnable implements Runnable {
    private final Radio5683 radio;

    AltBlinkRunnable(Radio5683 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.timeView != null) {
            // blinkVisible names the state to apply on this run and is inverted afterwards;
            // nothing happens while timeView is null.
            if (radio.blinkVisible) {
                radio.timeView.setVisibility(View.VISIBLE);
            } else {
                radio.timeView.setVisibility(View.INVISIBLE);
            }

            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
