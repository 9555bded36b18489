/*
 * Scrolls the given ScrollView to Radio6564's saved vertical offset, with x fixed at 0. The field
 * is read at run time, so later changes are picked up.
 */
package com.mivorio.dev130378.app167669;

import android.widget.ScrollView;

final class ScrollToOffsetRunnable implements Runnable {
  final Radio6564 radio;
  final ScrollView view;

  ScrollToOffsetRunnable(Radio6564 radio, ScrollView view) {
    this.radio = radio;
    this.view = view;
  }

  @Override
  public final void run() {
    view.scrollTo(0, radio.trackInfoScrollY);
  }
}
