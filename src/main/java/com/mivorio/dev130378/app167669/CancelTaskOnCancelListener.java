/*
 * On dialog cancel, stops a running metadata task with interruption allowed, clears the task and
 * trackInfoItem, and removes dialog 3.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
    
    final Radio5674 activity;
    
    CancelTaskOnCancelListener(Radio5674 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
	public final void onCancel(DialogInterface dialog) {
        // With no task running, nothing happens and dialog 3 is not removed here.
        if(this.activity.metadataTask != null) {
            this.activity.metadataTask.cancel(true);
            this.activity.metadataTask = null;
            this.activity.trackInfoItem = null;
            this.activity.removeDialog(3);
        }
    }
    
}
