/*
 * Blinks the time view by toggling its visibility each time it runs, using actionsEnabled as the
 * phase. Visible (0) when the flag is true, invisible (4) otherwise. The flag is then inverted. A
 * null view skips the whole step, flag included.
 */
package com.mivorio.dev130378.app167669;

final class BlinkRunnable5 implements Runnable {
  final Radio6565 radio;

  BlinkRunnable5(Radio6565 radio) {
    this.radio = radio;
  }

  @Override
  public final void run() {
    boolean flag = false;
    if (radio.currentTimeView != null)
    {
      if (radio.actionsEnabled)
      {
        radio.currentTimeView.setVisibility(0);
      } else {
        radio.currentTimeView.setVisibility(4);
      }
      // flag becomes the inverse of actionsEnabled, so true turns to false and false turns to
      // true.
      if (!radio.actionsEnabled) flag = true;
      radio.actionsEnabled = flag;
    }
  }
}
