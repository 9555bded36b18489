/*
 * Restores the ScrollView to Radio5760's trackInfoScrollY at x 0, using the value current when it
 * runs.
 */
package com.mivorio.dev130378.app167669;

import android.widget.ScrollView;

final class RadioScrollRunnableTwo implements Runnable {

    final ScrollView view;
    final Radio5760 radio;

    RadioScrollRunnableTwo(Radio5760 radio5760, ScrollView scrollview) {
        this.radio = radio5760;
        this.view = scrollview;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
