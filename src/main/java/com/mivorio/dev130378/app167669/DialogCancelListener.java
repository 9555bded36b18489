/*
 * Clears the radio's showingTrackInfo flag when the track info dialog is cancelled, so the radio
 * no longer treats it as open.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

    final Radio15607 radio;

	DialogCancelListener(Radio15607 r) {
		this.radio = r;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
	}

}
