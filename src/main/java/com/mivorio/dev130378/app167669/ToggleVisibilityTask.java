/*
 * Runnable that toggles currentTimeView between visible and invisible on each run, so repeated
 * posts make the time blink.
 */
package com.mivorio.dev130378.app167669;

import android.view.View;

final class ToggleVisibilityTask implements Runnable {

	final Radio15608 radio;

	ToggleVisibilityTask(Radio15608 r) {
		this.radio = r;
	}

	@Override
	public final void run() {
		if (this.radio.currentTimeView != null) {
			// The flag shows the next state; true shows the view and then flips to false for the
			// next run.
			if (this.radio.blinkVisible) {
				this.radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				this.radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			this.radio.blinkVisible = !this.radio.blinkVisible;
		}
	}

}
