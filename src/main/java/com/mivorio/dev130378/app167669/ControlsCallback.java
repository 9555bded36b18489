package com.mivorio.dev130378.app167669;

import android.view.View;

/**
 * Blinks Radio5671's time text: each run flips it between visible and invisible.
 */
final class ControlsCallback implements Runnable {
	final Radio5671 radio;

	ControlsCallback(Radio5671 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.timeCurrentView != null) {
			if (radio.trackInfoAllowed) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			radio.trackInfoAllowed = !radio.trackInfoAllowed;
		}
	}
}
