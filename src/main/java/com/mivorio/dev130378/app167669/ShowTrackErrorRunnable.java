/*
 * Closes progress dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.mivorio.dev130378.app167669;

import android.widget.Toast;

final class ShowTrackErrorRunnable implements Runnable {
	final Radio19136 activity;

	ShowTrackErrorRunnable(Radio19136 activity) {
		this.activity = activity;
	}

	public void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
