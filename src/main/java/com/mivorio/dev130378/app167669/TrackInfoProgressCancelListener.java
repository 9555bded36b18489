package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

/**
 * Cancelling Radio5671's "getting track info" dialog cancels the running lookup.
 */
final class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
	final Radio5671 radio;

	TrackInfoProgressCancelListener(Radio5671 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// With no task nothing happens.
		if (radio.currentTask != null) {
			radio.currentTask.cancel(true);
			radio.currentTask = null;
			radio.currentItem = null;
			radio.removeDialog(3);
		}
	}
}
