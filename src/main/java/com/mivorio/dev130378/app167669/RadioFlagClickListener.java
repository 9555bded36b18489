/*
 * Clears Radio5683's showingTrackInfo on any button click in the dialog; the button index is
 * ignored.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

final class RadioFlagClickListener implements DialogInterface.OnClickListener {
    final Radio5683 radio;

    RadioFlagClickListener(Radio5683 radio5683) {
        this.radio = radio5683;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        this.radio.showingTrackInfo = false;
    }
}
