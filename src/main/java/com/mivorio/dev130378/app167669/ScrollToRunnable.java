/*
 * Scrolls the given ScrollView to x 0 and the saved trackInfoScrollY. The offset is read when the
 * runnable runs, not when it is created, and the info runnables set it to 0 before they open
 * dialog 2.
 */
package com.mivorio.dev130378.app167669;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable {
    private final Radio5680 radio;
    private final ScrollView scrollView;

    ScrollToRunnable(Radio5680 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
