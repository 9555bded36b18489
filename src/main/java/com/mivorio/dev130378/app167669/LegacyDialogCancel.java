/*
 * Clears radio.showingTrackInfo when the attached dialog is cancelled, as LegacyDialogOk does on a
 * click.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

final class LegacyDialogCancel implements DialogInterface.OnCancelListener {

    final Radio6563 radio;

    LegacyDialogCancel(Radio6563 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
