package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

/**
 * The OK button of Radio19139's track info dialog: the dialog is no longer showing.
 */
final class Radio19139_TrackInfoOkListener implements DialogInterface.OnClickListener {
	final Radio19139 radio;

	Radio19139_TrackInfoOkListener(Radio19139 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
