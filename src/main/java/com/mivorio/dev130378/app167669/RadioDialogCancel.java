/*
 * Clears radio.showingTrackInfo when the attached dialog is cancelled, as RadioDialogOk does on a
 * click.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

final class RadioDialogCancel implements DialogInterface.OnCancelListener {

    final Radio6564 radio;

    RadioDialogCancel(Radio6564 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
