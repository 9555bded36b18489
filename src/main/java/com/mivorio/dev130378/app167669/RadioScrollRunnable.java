/*
 * Scrolls the given ScrollView to x 0 and radio.trackInfoScrollY, read when the runnable runs, not
 * when it is created.
 */
package com.mivorio.dev130378.app167669;

import android.widget.ScrollView;

final class RadioScrollRunnable implements Runnable {
    final ScrollView view;
    final Radio5683 radio;

    RadioScrollRunnable(Radio5683 radio5683, ScrollView scrollview) {
        this.radio = radio5683;
        this.view = scrollview;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
