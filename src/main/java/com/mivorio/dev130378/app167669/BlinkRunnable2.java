/*
 * Each run toggles the current-time view between visible and invisible, driven by the activity's
 * hasPendingAction flag: true shows it, false hides it.
 */
package com.mivorio.dev130378.app167669;

import android.view.View;

final class BlinkRunnable2 implements Runnable {
	final Radio19137 activity;

	BlinkRunnable2(Radio19137 activity) {
		this.activity = activity;
	}

	public void run() {
		if (activity.currentTimeView != null) {
			if (activity.hasPendingAction) {
				activity.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}

			// The flag is inverted only when the view is present, so the next run produces the
			// opposite state.
			activity.hasPendingAction = !activity.hasPendingAction;
		}
	}
}
