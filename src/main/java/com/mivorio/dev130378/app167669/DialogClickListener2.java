/*
 * Click handler for any button of its dialog; it clears showingTrackInfo, whichever button index i
 * was pressed.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener {
	final Radio19136 activity;

	DialogClickListener2(Radio19136 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		activity.showingTrackInfo = false;
	}
}
