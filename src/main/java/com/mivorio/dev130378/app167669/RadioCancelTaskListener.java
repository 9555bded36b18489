/*
 * Cancelling the dialog cancels the running currentTask with interruption allowed, clears it and
 * pendingItem, and removes dialog 3. With no task running, cancel does nothing.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

final class RadioCancelTaskListener implements DialogInterface.OnCancelListener {

    final Radio5683 radio;

    RadioCancelTaskListener(Radio5683 radio5683) {
        this.radio = radio5683;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        if (this.radio.currentTask != null) {
            this.radio.currentTask.cancel(true);
            this.radio.currentTask = null;
            this.radio.pendingItem = null;
            this.radio.removeDialog(3);
        }
    }
}
