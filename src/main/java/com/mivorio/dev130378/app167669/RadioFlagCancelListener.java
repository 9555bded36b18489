/*
 * Clears Radio5683's showingTrackInfo when the dialog it listens to is cancelled, whatever dialog
 * that is.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

final class RadioFlagCancelListener implements DialogInterface.OnCancelListener {
    final Radio5683 radio;

    RadioFlagCancelListener(Radio5683 radio5683) {
        this.radio = radio5683;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        this.radio.showingTrackInfo = false;
    }
}
