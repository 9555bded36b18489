/*
 * Any button press on the dialog clears showingTrackInfo; which button was pressed does not
 * matter.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

final class ClickDismissListener implements DialogInterface.OnClickListener {
    private final Radio5680 radio;

    ClickDismissListener(Radio5680 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
