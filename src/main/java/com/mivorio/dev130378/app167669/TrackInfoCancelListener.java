package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

/**
 * Cancelling Radio5671's track info dialog: the dialog is no longer showing.
 */
final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Radio5671 radio;

	TrackInfoCancelListener(Radio5671 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
