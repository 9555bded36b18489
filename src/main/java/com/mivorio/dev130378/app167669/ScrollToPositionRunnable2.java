/*
 * Scrolls the given ScrollView to x 0 and the Radio6566 activity's infoScrollY. The field is read
 * when run executes, not when the runnable is built.
 */
package com.mivorio.dev130378.app167669;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {
   final Radio6566 activity;
   final ScrollView scrollView;

   ScrollToPositionRunnable2(Radio6566 activity, ScrollView scrollView) {
      this.activity = activity;
      this.scrollView = scrollView;
   }

   @Override
   public final void run() {
      this.scrollView.scrollTo(0, this.activity.infoScrollY);
   }
}
