/*
 * Clears the radio's showingTrackInfo flag when any button of the track info dialog is clicked,
 * whatever its index.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {

    final Radio15607 radio;

	DialogClickListener(Radio15607 r) {
		this.radio = r;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
	}

}
