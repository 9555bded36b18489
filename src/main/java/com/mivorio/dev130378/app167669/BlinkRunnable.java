/*
 * Each run flips the visibility of the activity's current-time view, using the activity's
 * finishing flag to decide the next state: true shows the view, false hides it.
 */
package com.mivorio.dev130378.app167669;

import android.view.View;

final class BlinkRunnable implements Runnable {
	final Radio19136 activity;

	BlinkRunnable(Radio19136 activity) {
		this.activity = activity;
	}

	public void run() {
		if (activity.currentTimeView != null) {
			if (activity.finishing) {
				activity.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}

			// The flag only flips while the view exists, so a missing view leaves the blink phase
			// unchanged.
			activity.finishing = !activity.finishing;
		}
	}
}
