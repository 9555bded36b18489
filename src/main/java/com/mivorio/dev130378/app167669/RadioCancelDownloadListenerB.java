/*
 * On cancelling the dialog, a running trackInfoTask is cancelled with interruption, trackInfoTask
 * and trackInfoItem are nulled, and dialog 3 is removed. Otherwise nothing changes.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

final class RadioCancelDownloadListenerB implements DialogInterface.OnCancelListener {
  final Radio5670 radio;
  
  RadioCancelDownloadListenerB(Radio5670 radio) {
    this.radio = radio;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog) {
    if (radio.trackInfoTask != null) {
      radio.trackInfoTask.cancel(true);
      radio.trackInfoTask = null;
      radio.trackInfoItem = null;
      radio.removeDialog(3);
    }
  }
}
