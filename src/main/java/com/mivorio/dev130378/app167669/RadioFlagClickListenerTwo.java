/*
 * Any dialog button click sets Radio5760's showingTrackInfo to false; which button was pressed
 * does not matter.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

final class RadioFlagClickListenerTwo implements DialogInterface.OnClickListener {
    final Radio5760 radio;

    RadioFlagClickListenerTwo(Radio5760 radio5760) {
        this.radio = radio5760;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        this.radio.showingTrackInfo = false;
    }

}
