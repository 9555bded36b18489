/*
 * Scrolls the given ScrollView to Radio6565's saved vertical offset, with x fixed at 0. The offset
 * is read when run executes, not when the runnable is built.
 */
package com.mivorio.dev130378.app167669;

import android.widget.ScrollView;

final class ScrollToOffsetDelayedRunnable implements Runnable {
  final Radio6565 radio;
  final ScrollView view;

  ScrollToOffsetDelayedRunnable(Radio6565 radio, ScrollView view) {
    this.radio = radio;
    this.view = view;
  }

  @Override
  public final void run() {
    view.scrollTo(0, radio.trackInfoScrollY);
  }
}
