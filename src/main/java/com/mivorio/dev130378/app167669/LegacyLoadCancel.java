/*
 * With a pendingTask, cancelling the dialog cancels that task with interruption, clears the
 * pending task and item and removes dialog 3; otherwise nothing happens.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

final class LegacyLoadCancel implements DialogInterface.OnCancelListener {

    final Radio6563 radio;

    LegacyLoadCancel(Radio6563 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.pendingTask != null) {
            radio.pendingTask.cancel(true);
            Radio6563.clearPendingTask(radio);
            Radio6563.clearPendingTrackItem(radio);
            radio.removeDialog(3);
        }
    }
}
