/*
 * Scrolls the given ScrollView to Radio5673's trackInfoScrollY, reading the value when it runs
 * rather than when it is created.
 */
package com.mivorio.dev130378.app167669;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    ScrollRunnable2(Radio5673 radio, ScrollView scrollview) {
        this.radio = radio;
        scrollView = scrollview;
    }

    private final Radio5673 radio;
    private final ScrollView scrollView;
}
