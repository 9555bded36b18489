/*
 * Each run flips timeCurrent between visible and invisible and inverts debugFlag, so that repeated
 * runs blink it. It does nothing while timeCurrent is null.
 */
package com.mivorio.dev130378.app167669;

import android.view.View;

final class ProgressBlinkTask implements Runnable {
  final Radio5670 radio;
  
  ProgressBlinkTask(Radio5670 radio) {
    this.radio = radio;
  }
  
  @Override
  public final void run() {
    if (radio.timeCurrent != null) {
      if (radio.debugFlag) {
        radio.timeCurrent.setVisibility(View.VISIBLE);
      } else {
        radio.timeCurrent.setVisibility(View.INVISIBLE);
      }
      
      radio.debugFlag = !radio.debugFlag;
    }
  }
}
