package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

/**
 * The OK button of Radio5671's track info dialog: the dialog is no longer showing.
 */
final class TrackInfoOkListener implements DialogInterface.OnClickListener {
	final Radio5671 radio;

	TrackInfoOkListener(Radio5671 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
