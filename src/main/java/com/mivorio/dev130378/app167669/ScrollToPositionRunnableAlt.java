/*
 * Moves the scroll view to the activity's trackInfoScrollY at x 0, taking the value at the moment
 * it runs.
 */
package com.mivorio.dev130378.app167669;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt implements Runnable {
    
    final Radio5679 activity;
    final ScrollView scrollView;
    
    ScrollToPositionRunnableAlt(Radio5679 activity, ScrollView scrollView) {
        super();
        this.activity = activity;
        this.scrollView = scrollView;
    }
    
    @Override
	public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
    
}
