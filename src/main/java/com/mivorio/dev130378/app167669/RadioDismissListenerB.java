/*
 * Clears showingTrackInfo when any dialog button is clicked. The which value is not examined.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

final class RadioDismissListenerB implements DialogInterface.OnClickListener {
  final Radio5670 radio;
  
  RadioDismissListenerB(Radio5670 radio) {
    this.radio = radio;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    radio.showingTrackInfo = false;
  }
}
