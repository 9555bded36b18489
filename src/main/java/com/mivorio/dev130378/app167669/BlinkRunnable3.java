/*
 * Toggles Radio5673's timeView between visible and invisible on each run, with fromIntent holding
 * the toggle state.
 */
package com.mivorio.dev130378.app167669;

import android.view.View;

final class BlinkRunnable3 implements Runnable {
    public final void run() {
        if (radio.timeView != null) {
            if (radio.fromIntent)
                radio.timeView.setVisibility(View.VISIBLE);
            else
                radio.timeView.setVisibility(View.INVISIBLE);
            // The flip follows the set, so runs alternate. A null view skips both steps.
            radio.fromIntent = !radio.fromIntent;
        }
    }

    BlinkRunnable3(Radio5673 radio) {
        this.radio = radio;
    }

    private final Radio5673 radio;
}
