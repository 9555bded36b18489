/*
 * When its dialog is cancelled, it sets Radio6565.showingTrackInfo back to false and changes
 * nothing else.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

final class DismissFlagCancelListener implements DialogInterface.OnCancelListener {
  final Radio6565 radio;

  DismissFlagCancelListener(Radio6565 radio) {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface paramDialogInterface) {
    radio.showingTrackInfo = false;
  }
}
