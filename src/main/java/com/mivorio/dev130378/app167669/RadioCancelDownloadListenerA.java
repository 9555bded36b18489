/*
 * When the dialog is cancelled, any pending task is cancelled with interruption, the pending task
 * and item are cleared, and dialog 3 is removed. With no pending task, nothing happens.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

final class RadioCancelDownloadListenerA implements DialogInterface.OnCancelListener {
  final Radio52925 radio;
  
  RadioCancelDownloadListenerA(Radio52925 radio) {
    this.radio = radio;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog) {
    if (radio.pendingTask != null) {
      radio.pendingTask.cancel(true);
      radio.pendingTask = null;
      radio.pendingItem = null;
      radio.removeDialog(3);
    }
  }
}
