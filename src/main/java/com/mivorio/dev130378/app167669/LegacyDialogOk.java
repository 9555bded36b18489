/*
 * Clears radio.showingTrackInfo on any button click, whatever which is, as LegacyDialogCancel does
 * on cancel.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

final class LegacyDialogOk implements DialogInterface.OnClickListener {

    final Radio6563 radio;

    LegacyDialogOk(Radio6563 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
