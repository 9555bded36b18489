/*
 * Cancel listener for the radio's lookup dialog: it cancels the running track info task with
 * interruption, clears the task and item, and removes dialog 3.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

final class CancelTaskDialogListener implements DialogInterface.OnCancelListener {

    final Radio15607 radio;

	CancelTaskDialogListener(Radio15607 r) {
		this.radio = r;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Does nothing when no lookup is pending.
		if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            this.radio.trackInfoTask = null;
            this.radio.trackInfoItem = null;
            this.radio.removeDialog(3);
        }
	}

}
