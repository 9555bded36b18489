package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

/**
 * Cancelling Radio19139's "getting track info" dialog cancels the running lookup.
 */
final class MetadataCancelListener implements DialogInterface.OnCancelListener {
	final Radio19139 radio;

	MetadataCancelListener(Radio19139 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// With no task nothing happens.
		if (radio.infoTask != null) {
			radio.infoTask.cancel(true);
			radio.infoTask = null;
			radio.pendingItem = null;
			radio.removeDialog(3);
		}
	}
}
