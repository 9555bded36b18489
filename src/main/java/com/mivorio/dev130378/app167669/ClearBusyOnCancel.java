/*
 * Cancel listener that clears Radio5673's showingTrackInfo whenever its dialog is cancelled.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

final class ClearBusyOnCancel implements DialogInterface.OnCancelListener {
    public final void onCancel(DialogInterface dialoginterface) {
        radio.showingTrackInfo = false;
    }

    ClearBusyOnCancel(Radio5673 radio) {
        this.radio = radio;
    }

    private final Radio5673 radio;
}
