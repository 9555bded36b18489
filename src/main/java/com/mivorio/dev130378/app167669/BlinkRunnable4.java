/*
 * Alternates the current-time view between visible and invisible on each run, which gives a blink
 * when it is posted repeatedly.
 */
package com.mivorio.dev130378.app167669;

import android.view.View;

final class BlinkRunnable4 implements Runnable {
    private final Radio5680 radio;

    BlinkRunnable4(Radio5680 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.timeCurrentView != null) {
            // finishing holds the visibility to apply on this run and is inverted afterwards;
            // nothing happens if the view is null.
            if (radio.finishing) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            radio.finishing = !radio.finishing;
        }
    }
}
