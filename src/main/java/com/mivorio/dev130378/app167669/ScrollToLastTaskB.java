/*
 * Moves the view to x 0 and to the radio's trackInfoScrollY as it stands at run time.
 */
package com.mivorio.dev130378.app167669;

import android.widget.ScrollView;

final class ScrollToLastTaskB implements Runnable {
  final Radio5670 radio;
  final ScrollView view;
  
  ScrollToLastTaskB(Radio5670 radio, ScrollView view) {
    this.radio = radio;
    this.view = view;
  }
  
  @Override
  public final void run() {
    view.scrollTo(0, radio.trackInfoScrollY);
  }
}
