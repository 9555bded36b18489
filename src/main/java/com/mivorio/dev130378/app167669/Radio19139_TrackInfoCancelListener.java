package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

/**
 * Cancelling Radio19139's track info dialog: the dialog is no longer showing.
 */
final class Radio19139_TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Radio19139 radio;

	Radio19139_TrackInfoCancelListener(Radio19139 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
