/*
 * On cancel of the dialog it is attached to, clears the activity's showingTrackInfo flag so the
 * activity no longer treats track info as shown.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
	final Radio19136 activity;

	DialogCancelListener2(Radio19136 activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialoginterface) {
		activity.showingTrackInfo = false;
	}
}
