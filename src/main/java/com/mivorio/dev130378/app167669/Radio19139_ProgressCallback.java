package com.mivorio.dev130378.app167669;

import android.view.View;

/**
 * Blinks Radio19139's time text: each run flips it between visible and invisible.
 */
final class Radio19139_ProgressCallback implements Runnable {
	final Radio19139 radio;

	Radio19139_ProgressCallback(Radio19139 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.timeCurrentView != null) {
			if (radio.unusedFlag) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			radio.unusedFlag = !radio.unusedFlag;
		}
	}
}
