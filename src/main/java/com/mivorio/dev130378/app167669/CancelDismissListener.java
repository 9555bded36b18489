/*
 * When the dialog is cancelled, clears showingTrackInfo, the flag the info runnables set before
 * they open dialog 2.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

final class CancelDismissListener implements DialogInterface.OnCancelListener {
    private final Radio5680 radio;

    CancelDismissListener(Radio5680 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
