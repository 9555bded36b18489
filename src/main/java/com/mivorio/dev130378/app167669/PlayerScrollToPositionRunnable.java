/*
 * Scrolls the given ScrollView to x 0 and the Radio6567 activity's trackInfoScrollY. The field is
 * read when run executes, not when the runnable is built.
 */
package com.mivorio.dev130378.app167669;

import android.widget.ScrollView;

final class PlayerScrollToPositionRunnable implements Runnable {
   final Radio6567 activity;
   final ScrollView scrollView;

   PlayerScrollToPositionRunnable(Radio6567 activity, ScrollView scrollView) {
      this.activity = activity;
      this.scrollView = scrollView;
   }

   @Override
   public final void run() {
      this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
   }
}
