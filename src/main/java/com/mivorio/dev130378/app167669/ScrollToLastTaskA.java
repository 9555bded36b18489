/*
 * Scrolls the given view to x 0 and to radio.trackInfoScrollY, which is read when the task runs
 * rather than when it is built.
 */
package com.mivorio.dev130378.app167669;

import android.widget.ScrollView;

final class ScrollToLastTaskA implements Runnable {
  final Radio52925 radio;
  final ScrollView view;
  
  ScrollToLastTaskA(Radio52925 radio, ScrollView view) {
    this.radio = radio;
    this.view = view;
  }
  
  @Override
  public final void run() {
    view.scrollTo(0, radio.trackInfoScrollY);
  }
}
