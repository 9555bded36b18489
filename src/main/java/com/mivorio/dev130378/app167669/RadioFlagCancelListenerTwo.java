/*
 * Sets Radio5760's showingTrackInfo to false whenever the dialog it is attached to gets cancelled.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

final class RadioFlagCancelListenerTwo implements DialogInterface.OnCancelListener {
    final Radio5760 radio;

    RadioFlagCancelListenerTwo(Radio5760 radio5760) {
        this.radio = radio5760;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        this.radio.showingTrackInfo = false;
    }
}
