/*
 * When the dialog is cancelled while a track-info task is running, it cancels the task with
 * interruption, clears the task and its pending item, and removes dialog 3. With no task, it does
 * nothing.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

final class TaskCancelDialogListener implements DialogInterface.OnCancelListener {
  final Radio6565 radio;

  TaskCancelDialogListener(Radio6565 radio) {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface paramDialogInterface) {
    if (radio.trackInfoTask != null)
    {
      radio.trackInfoTask.cancel(true);
      radio.trackInfoTask = null;
      radio.pendingTrackInfoItem = null;
      radio.removeDialog(3);
    }
  }
}
