/*
 * On dialog cancel, stops the running track-info task with interruption, then clears it and
 * pendingItem and removes dialog 3.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
    private final Radio5680 radio;

    CancelTaskListener(Radio5680 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With no task it does nothing, so a second cancel after the first finds the task null and
        // has no effect.
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.pendingItem = null;
            radio.removeDialog(3);
        }
    }
}
