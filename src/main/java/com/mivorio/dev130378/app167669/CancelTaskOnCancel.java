/*
 * Dialog cancel listener for Radio5672. It cancels a running infoTask with interruption, clears it
 * and pendingItem, and removes dialog 3. It does nothing when no task exists.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

final class CancelTaskOnCancel implements DialogInterface.OnCancelListener {
    CancelTaskOnCancel(Radio5672 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        if (radio.infoTask != null) {
            radio.infoTask.cancel(true);
            radio.infoTask = null;
            radio.pendingItem = null;
            radio.removeDialog(3);
        }
    }

    private final Radio5672 radio;
}
