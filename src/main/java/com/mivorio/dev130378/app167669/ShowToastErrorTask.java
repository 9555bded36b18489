/*
 * Runnable that removes dialog 3 and shows a long toast saying the track info could not be
 * fetched.
 */
package com.mivorio.dev130378.app167669;

import android.widget.Toast;

final class ShowToastErrorTask implements Runnable {

    final Radio15608 radio;

	ShowToastErrorTask(Radio15608 r) {
		this.radio = r;
	}

	@Override
	public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
            .show();
	}

}
