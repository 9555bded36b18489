/*
 * Clearing showingTrackInfo is the only effect of cancelling this dialog. No dialog is removed.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

final class RadioCancelListenerB implements DialogInterface.OnCancelListener {
  final Radio5670 radio;
  
  RadioCancelListenerB(Radio5670 radio) {
    this.radio = radio;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog) {
    radio.showingTrackInfo = false;
  }
}
