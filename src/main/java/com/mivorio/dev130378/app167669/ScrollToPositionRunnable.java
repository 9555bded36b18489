/*
 * Scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY, read when run rather
 * than when built.
 */
package com.mivorio.dev130378.app167669;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    
    final Radio5674 activity;
    final ScrollView scrollView;
    
    ScrollToPositionRunnable(Radio5674 activity, ScrollView scrollView) {
        super();
        this.activity = activity;
        this.scrollView = scrollView;
    }
    
    @Override
	public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
    
}
