/*
 * Cancel listener that clears Radio5672's showingTrackInfo whenever its dialog is cancelled.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

final class ClearLoadingOnCancel implements DialogInterface.OnCancelListener {
    ClearLoadingOnCancel(Radio5672 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }

    private final Radio5672 radio;
}
