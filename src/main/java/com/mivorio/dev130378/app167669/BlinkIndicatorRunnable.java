/*
 * Toggles currentTimeView of Radio5674 between visible and invisible on each run, using debugMode
 * as the toggle state.
 */
package com.mivorio.dev130378.app167669;

import android.view.View;

final class BlinkIndicatorRunnable implements Runnable {
    public final void run() {
        if (radio.currentTimeView != null) {
            if (radio.debugMode)
                radio.currentTimeView.setVisibility(View.VISIBLE);
            else
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            // Flipping after the set makes successive runs alternate. A null view leaves the state
            // unchanged.
            radio.debugMode = !radio.debugMode;
        }
    }

    BlinkIndicatorRunnable(Radio5674 radio) {
        this.radio = radio;
    }

    private final Radio5674 radio;
}
