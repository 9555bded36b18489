package com.mivorio.dev130378.app167669;

import android.widget.ScrollView;

/**
 * Puts Radio19139's track info text back at its saved scroll offset.
 */
final class Radio19139_ScrollToBottomRunnable implements Runnable {
	final Radio19139 radio;
	final ScrollView view;

	Radio19139_ScrollToBottomRunnable(Radio19139 radio, ScrollView view) {
		this.radio = radio;
		this.view = view;
	}

	@Override
	public final void run() {
		view.scrollTo(0, radio.trackInfoScrollY);
	}
}
