/*
 * Scrolls the given ScrollView vertically to Radio5672's trackInfoScrollY, reading the value at
 * run time rather than at construction.
 */
package com.mivorio.dev130378.app167669;

import android.widget.ScrollView;

final class ScrollToPosition implements Runnable {
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    ScrollToPosition(Radio5672 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    private final Radio5672 radio;
    private final ScrollView scrollView;
}
