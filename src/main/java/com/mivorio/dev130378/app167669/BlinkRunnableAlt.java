/*
 * Blinks timeText by alternating VISIBLE and INVISIBLE on each run, with pendingPlay as the phase.
 * When timeText is null, neither the view nor the flag changes.
 */
package com.mivorio.dev130378.app167669;

import android.view.View;

final class BlinkRunnableAlt implements Runnable {
	final Radio6566 radio;

	BlinkRunnableAlt(final Radio6566 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.timeText != null) {
			if (radio.pendingPlay)
				radio.timeText.setVisibility(View.VISIBLE);
			else
				radio.timeText.setVisibility(View.INVISIBLE);
			// Inverts pendingPlay so the next run shows the opposite visibility.
			radio.pendingPlay = radio.pendingPlay ? false : true;
		}
	}
}
