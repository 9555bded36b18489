/*
 * On dialog cancel, stops Radio5760's trackInfoTask with interruption allowed, clears it and
 * pendingTrackItem, then removes dialog 3; without a running task nothing happens.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

final class RadioCancelTaskListenerTwo implements DialogInterface.OnCancelListener {

    final Radio5760 radio;

    RadioCancelTaskListenerTwo(Radio5760 radio5760) {
        this.radio = radio5760;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.pendingTrackItem = null;
            radio.removeDialog(3);
        }
    }
}
