/*
 * Runnable that scrolls the given ScrollView vertically to the radio's saved trackInfoScrollY
 * offset, keeping x at 0.
 */
package com.mivorio.dev130378.app167669;

import android.widget.ScrollView;

final class ScrollToPositionTaskAlt implements Runnable {

    final Radio15608 radio;

    final ScrollView scrollView;

	ScrollToPositionTaskAlt(Radio15608 r, ScrollView sv) {
		this.radio = r;
		this.scrollView = sv;
	}

	@Override
	public final void run() {
        this.scrollView.scrollTo(0, radio.trackInfoScrollY);
	}

}
