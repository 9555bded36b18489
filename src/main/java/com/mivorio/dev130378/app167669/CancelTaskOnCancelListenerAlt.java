/*
 * Cancelling the dialog stops the activity's info task with interruption allowed, clears that task
 * and the pending item through Radio5679, and removes dialog 3.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

final class CancelTaskOnCancelListenerAlt implements DialogInterface.OnCancelListener {
    
    final Radio5679 activity;
    
    CancelTaskOnCancelListenerAlt(Radio5679 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
	public final void onCancel(DialogInterface dialog) {
        // When no info task is set, none of these steps run, dialog 3 included.
        if(this.activity.infoTask != null) {
            this.activity.infoTask.cancel(true);
            Radio5679.clearInfoTask(this.activity);
            Radio5679.clearPendingItem(this.activity);
            this.activity.removeDialog(3);
        }
    }
    
}
