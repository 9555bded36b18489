/*
 * When a dialog button is clicked, it sets Radio6565.showingTrackInfo back to false, whichever
 * button was pressed.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

final class ResetFlagClickListener implements DialogInterface.OnClickListener {
  final Radio6565 radio;

  ResetFlagClickListener(Radio6565 radio) {
    this.radio = radio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int row) {
    radio.showingTrackInfo = false;
  }
}
