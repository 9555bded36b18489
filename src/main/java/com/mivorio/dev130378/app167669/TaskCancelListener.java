/*
 * On dialog cancel, it cancels Radio6564's pending task with interruption, clears the task and
 * item references, and removes dialog 3. It does nothing when no task is pending.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
  final Radio6564 radio;

  TaskCancelListener(Radio6564 radio) {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface paramDialogInterface) {
    if (radio.pendingTask != null)
    {
      radio.pendingTask.cancel(true);
      radio.pendingTask = null;
      radio.pendingItem = null;
      radio.removeDialog(3);
    }
  }
}
