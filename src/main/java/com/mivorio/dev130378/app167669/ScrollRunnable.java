/*
 * Scrolls the given ScrollView to the vertical offset stored in the activity's trackInfoScrollY,
 * resetting horizontal scroll to 0.
 */
package com.mivorio.dev130378.app167669;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
	final Radio19136 activity;
	final ScrollView scrollView;

	ScrollRunnable(Radio19136 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	public void run() {
		// The offset is read when the runnable runs, not when it is created.
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
