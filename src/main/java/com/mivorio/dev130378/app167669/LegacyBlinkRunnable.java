/*
 * Each run flips timeCurrentView between visible and invisible, using radio.autoPlayPending as the
 * phase: visible when it was true, then inverted; nothing happens while the view is null.
 */
package com.mivorio.dev130378.app167669;

import android.view.View;

final class LegacyBlinkRunnable implements Runnable {

    final Radio6564 radio;

    LegacyBlinkRunnable(Radio6564 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.timeCurrentView != null) {
            if (radio.autoPlayPending) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            radio.autoPlayPending = !radio.autoPlayPending;
        }
    }
}
