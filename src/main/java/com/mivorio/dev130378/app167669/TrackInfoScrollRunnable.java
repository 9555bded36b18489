package com.mivorio.dev130378.app167669;

import android.widget.ScrollView;

/**
 * Puts Radio5671's track info text back at its saved scroll offset.
 */
final class TrackInfoScrollRunnable implements Runnable {
	final Radio5671 radio;
	final ScrollView view;

	TrackInfoScrollRunnable(Radio5671 radio, ScrollView view) {
		this.radio = radio;
		this.view = view;
	}

	@Override
	public final void run() {
		view.scrollTo(0, radio.trackInfoScrollY);
	}
}
