/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.mivorio.dev130378.app167669;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {
    
    final Radio5674 activity;
    
    UnableToGetInfoRunnable(Radio5674 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
	public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
    
}
