/*
 * Clears radio.showingTrackInfo on any button click, whatever which is, as RadioDialogCancel does
 * on cancel.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

final class RadioDialogOk implements DialogInterface.OnClickListener {

    final Radio6564 radio;

    RadioDialogOk(Radio6564 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
