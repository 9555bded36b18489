/*
 * Click listener that clears Radio5673's showingTrackInfo for any button pressed, whatever the
 * index.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

final class ClearBusyOnClick implements DialogInterface.OnClickListener {
    public final void onClick(DialogInterface dialoginterface, int i) {
        radio.showingTrackInfo = false;
    }

    ClearBusyOnClick(Radio5673 radio) {
        this.radio = radio;
    }

    private final Radio5673 radio;
}
