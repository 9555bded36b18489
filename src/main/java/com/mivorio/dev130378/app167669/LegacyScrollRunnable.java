/*
 * Scrolls the given ScrollView to radio.trackInfoScrollY, read when run executes, with the
 * horizontal offset kept at 0.
 */
package com.mivorio.dev130378.app167669;

import android.widget.ScrollView;

final class LegacyScrollRunnable implements Runnable {

    final Radio6563 radio;
    final ScrollView scrollView;

    LegacyScrollRunnable(Radio6563 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
