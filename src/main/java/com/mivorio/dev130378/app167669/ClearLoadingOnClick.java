/*
 * Click listener that clears Radio5672's showingTrackInfo for any button, ignoring which.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

final class ClearLoadingOnClick implements DialogInterface.OnClickListener {
    ClearLoadingOnClick(Radio5672 radio) {
        this.radio = radio;
    }

    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }

    private final Radio5672 radio;
}
